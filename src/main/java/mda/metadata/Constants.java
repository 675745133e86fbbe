/*
 * Holds shared constants and global state for the metadata code: XML file names, one XStream
 * Converter per entity class, data-category strings, and mutable statics for the Spring
 * ApplicationContext, engine factory and project path. The converters are created once when the
 * class loads and are shared by every user. The non-final statics start as null or empty strings
 * and hold whatever was last assigned, so readers must cope with the unset values.
 */
package mda.metadata;

import com.thoughtworks.xstream.converters.Converter;

import mda.metadata.converters.ExposeIdOnlyConverter;
import mda.metadata.entites.AnalyzingModel;
import mda.metadata.entites.ConsumingModel;
import mda.metadata.entites.ExchangingModel;
import mda.metadata.entites.Ldm;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.StoringModel;
import mda.metadata.impl.EngineFactoryImpl;

import org.springframework.context.ApplicationContext;

public class Constants {

    /**
     * XML file names and converters.
     */    
    public static final String 		METADATA_FILE_NAME 	                  	= "METADATA.xml";
    public static final String 		STORINGMODEL_FILE_NAME                	= "STORING-MODEL.xml";
    public static final String 		CONSUMINGMODEL_FILE_NAME              	= "CONSUMING-MODEL.xml";
    public static final String 		EXCHANGINGMODEL_FILE_NAME             	= "EXCHANGING-MODEL.xml";
    public static final String 		ANALYZINGMODEL_FILE_NAME              	= "ANALYZING-MODEL.xml";
    public static final String 		PDM_FILE_NAME                         	= "PDM.xml";
    public static final String 		VDM_FILE_NAME                         	= "VDM.xml";
    public static final String 		JDM_FILE_NAME                         	= "JDM.xml";
    public static final String 		LDM_PDM_ASSOCIATION_FILE_NAME         	= "LDM-PDM-ASSOCIATION.xml";
    
    /**
     * Converters are keyed by entity class, not by file. Ldm and the two property classes have
     * converters but no file name here, while VDM, JDM and the association file have names but no
     * converter.
     */
    public static final Converter	METADATA_CONVERTER						= new ExposeIdOnlyConverter(Metadata.class);
    public static final Converter	STORINGMODEL_CONVERTER					= new ExposeIdOnlyConverter(StoringModel.class);
    public static final Converter 	CONSUMINGMODEL_CONVERTER              	= new ExposeIdOnlyConverter(ConsumingModel.class);
    public static final Converter 	EXCHANGINGMODEL_CONVERTER             	= new ExposeIdOnlyConverter(ExchangingModel.class);
    public static final Converter 	ANALYZING_CONVERTER             		= new ExposeIdOnlyConverter(AnalyzingModel.class);
    public static final Converter 	PDM_CONVERTER                         	= new ExposeIdOnlyConverter(Pdm.class);
    public static final Converter 	LDM_CONVERTER                         	= new ExposeIdOnlyConverter(Ldm.class);
    public static final Converter 	LDM_PROPERTY_CONVERTER                	= new ExposeIdOnlyConverter(LdmProperty.class);
    public static final Converter 	PDM_PROPERTY_CONVERTER                	= new ExposeIdOnlyConverter(PdmProperty.class);
    
    /**
     * Deprecated and non-final, so any code can reassign it; its default is the string 2.
     */
    @Deprecated
    public static String            PROJECT_ID                            	= "2";
    public static String            TRANSACTION_DATA                      	= "TransactionData";
    public static String            MASTER_DATA                           	= "MasterData";
    
    /**
     * Null until some code assigns it.
     */
    public static ApplicationContext context								= null;
    /**
     * Not initialized here, so it is null until assigned.
     */
    public static EngineFactoryImpl mdaEngineFactory;
    /**
     * Empty string until assigned.
     */
    public static String PROJECT_PATH 										= "";
}
