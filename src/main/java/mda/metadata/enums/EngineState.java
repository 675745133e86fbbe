/*
 * Engine modes whose toString gives camel case text, so NORMALMODEL prints as normalModel.
 */
package mda.metadata.enums;

public enum EngineState {
	NORMALMODEL("normalModel"),CHANGEMODEL("changeModel"),MIGRATIONMODEL("migrationModel");
	private String value;
	private EngineState(String value) {
		this.value = value;
	}
	
	public String toString(){
		return this.value;
	}
	
	
}
