/*
 * Static helpers that treat the last five characters of an id as a zero-padded version number.
 * They strip that suffix, read it, or replace it, and they also increment a plain numeric version
 * string. replaceIdVersion combines getSubId and formatVersion, so an id of six or more characters
 * keeps its prefix and gets a new five-digit suffix.
 */
package design.audit.utils;

import java.text.DecimalFormat;

import mda.metadata.entites.BaseMetadata;

import org.apache.commons.lang.StringUtils;

public class MetadataVersionUtils {
		
	public static String getNextVersion( String version ){
		if( StringUtils.isEmpty( version ) ) return "1";
		// A non-numeric version throws NumberFormatException; "7" gives "8".
		return String.valueOf( Long.parseLong( version ) + 1 );
	}
	
	/**
	 * 去掉id末尾5位的版本号
	 */
	public static String getSubId( String id ){
		if(StringUtils.isEmpty( id )||id.length()<=5){
			return id;
		}else{
			return id.substring( 0, id.length() - 5 );
		}
	}
	
	public static String getSubIdByLength( String id ){
		// Only a 37-character id is trimmed, to 32 characters; every other length passes through
		// unchanged.
		if(StringUtils.isEmpty( id )||id.length() != 37 ) return id;
		return id.substring( 0, id.length() - 5 );
	}

	public static String formatVersion( String version ){
		DecimalFormat df = new DecimalFormat("00000");
		// 12 prints as "00012"; a value over five digits prints in full rather than being cut.
		return df.format( Long.parseLong( version ) );
	}
	
	public static String replaceIdVersion( String id, String version ){
		if(  StringUtils.isEmpty( id )||id.length()<=5  ) return id;
		id = getSubId( id );
		id += formatVersion( version );
		return id;
	}
	
	public static String getVersionFromId( String id ){
		if(  StringUtils.isEmpty( id )||id.length()<=5  ) return null;
		return id.substring( id.length()-5,  id.length() );		
	}
	
	public static <T extends BaseMetadata> String getIdWithoutVersion(T m ){
		if( m == null ) return null;
		// The suffix is stripped only when the entity carries a non-empty version; otherwise the
		// id is returned as stored.
		if( StringUtils.isNotEmpty( m.getVersion() ) ){
			return getSubId( m.getId() );
		}
		return m.getId();
		
	}

}
