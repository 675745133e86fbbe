/*
 * Static helpers that turn a property name into a class name, a getter or setter name, or a
 * lowered property name, plus today's date as text. The private constructor allows only the lazily
 * created shared instance.
 */
package design.metadata;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class PropertyUtil {
	
	private static PropertyUtil propertyUtil;
	private PropertyUtil(){}
    public static String getClassName (String name)
    {
        return upperCaseFirst(name.toCharArray());
    }
    public static String getName (String name)
    {
    	if(StringUtils.isEmpty(name)){
    		return "";
    	}
    
       return  name;
    }
    public static String getGetterMethod (String name)
    {
        name = upperCaseFirst(name.toCharArray());
        return name = new StringBuilder("get").append(name).toString();
    }
    public static String getSetterMethod (String name)
    {
        name = upperCaseFirst(name.toCharArray());
        return name = new StringBuilder("set").append(name).toString();
    }

    /**
     * Upper-cases the first character in place and then trims, so the array must hold at least one
     * character; "name" gives "Name", and getGetterMethod("name") gives "getName".
     */
    public static String upperCaseFirst(char[] cbuf)
    {
        cbuf[0] = Character.toUpperCase(cbuf[0]);
        return String.valueOf(cbuf).trim();
    }

    public static String getPropertyName(String name)
    {
    	char[] a = name.toCharArray();
    	// Only names longer than two characters have their first two characters lowered: "URLPath"
    	// gives "urLPath", while "ID" stays "ID".
    	if(a.length>2){
    		a[0] = Character.toLowerCase(a[0]);
    		a[1] = Character.toLowerCase(a[1]);
    	}
		return String.valueOf(a).trim();
    }
    public static String getNow() {
    	  Date date = new Date();
    	  SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd"); 
    	  String now="";
    	  now = sm.format(date);
    	  return now;
    }
    
    public static  PropertyUtil getDefaultInstance() {
    	if(propertyUtil==null){
    		propertyUtil = new PropertyUtil();
    	}
		return propertyUtil;
	}

}
