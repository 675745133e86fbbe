/*
 * Provides two static map helpers. compareMap tells whether two maps hold the same keys with equal
 * values. toBean builds an object of a given class from a map whose keys match its field names.
 * For each matching field it converts the map value to the field's type and sets it through the
 * bean setter. A field that fails to convert is logged and left unset. A failure outside those
 * per-field steps makes toBean return null.
 */
package mda.util;

import framework.common.tools.ext.DateUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MapUtils {
	static Logger log=Logger.getLogger(MapUtils.class);
	/**
	 * 比较2个MAP
	 * @param source
	 * @param target
	 * @return
	 */
	@SuppressWarnings({"rawtypes" })
	public static Boolean compareMap(Map<Object,Object> source,Map target){
		// Null cases come first: two null maps are equal and a single null map is not, so later
		// branches may dereference both maps.
		if((source == null)&&(target==null)){
			return true;
		}else if((source == null)&&(target!=null)){
			return false;
		}else if((source != null)&&(target==null)){
			return false;
		}else if(source.size()!=target.size()){
			return false;
		}else if (source != null) {
			// Equal sizes plus every source key being present in the target means the key sets
			// match. A null source value matches only a null target value.
			for (Map.Entry<Object, Object> entry1 : source.entrySet()) {
				if (target.containsKey(entry1.getKey())) {
					Object m1value = entry1.getValue();
					Object m2value = target.get(entry1.getKey());
					if (m1value == null ? m2value != null : !m1value.equals(m2value)) {
						return false;
					}
				}else{
					return false;
				}
			}
			return true;
		}
		return true;
	}
	
	
	/**
	 * 将Map转换为对应的Bean
	 * @param map
	 * @param entityClass
	 * @return
	 */
	public static <T> T toBean(Map<String,Object> map,Class<T> entityClass){
		try {
			List<Field> fieldArr=new ArrayList<Field>();
			// Walks from entityClass up through its superclasses and stops before Object, so
			// fields of every declared level, private ones included, become candidates.
			for (Class curclass = entityClass; curclass!=null; curclass = curclass.getSuperclass()) {
				if(curclass.equals(Object.class)){
					break;
				}
				fieldArr.addAll(Arrays.asList(curclass.getDeclaredFields()));
			}
			// Needs an accessible no-argument constructor; if it is missing, the exception reaches
			// the outer catch and the method returns null.
			T target = entityClass.newInstance();
			String key=null;
			Object mapValue=null;
			for(Field field:fieldArr){
				key=field.getName();
				mapValue = map.get(key);
				try {
					if(map.containsKey(field.getName())){
						//枚举转换
						Class type = field.getType();
						if(type.isEnum()){
							// An enum constant is chosen when its toString equals the map value,
							// so the value must be that text, such as "ACTIVE"; with no match the
							// field stays unset.
							for(Object e:type.getEnumConstants()){
								if(e.toString().equals(mapValue)){
									PropertyUtils.setProperty(target, key, e);
									break;
								}
							}
						}
						//String类型转换
						if(type.equals(String.class)){
							PropertyUtils.setProperty(target, key, mapValue);
						}
						//Long类型转换
						else if(type.equals(Long.class)){
							PropertyUtils.setProperty(target, key, Long.parseLong(String.valueOf(mapValue)));
						}//Number类型转换
						else if(type.equals(Integer.class)){
							String r=String.valueOf(mapValue);
							// Any fraction is cut off as text rather than rounded: "12.7" becomes
							// "12" and then 12.
							if(r.indexOf(".")!=-1) r = r.substring(0, r.indexOf(".")); 
							PropertyUtils.setProperty(target, key, Integer.valueOf(r));
						}
						//Float类型转换
						else if(type.equals(Float.class)){
							PropertyUtils.setProperty(target, key, Float.parseFloat(String.valueOf(mapValue)));
						}
						//Double类型转换
						else if(type.equals(Double.class)){
							PropertyUtils.setProperty(target, key, Double.parseDouble(String.valueOf(mapValue)));
						}
						//Date类型转换
						else if(type.equals(Date.class)){
							if(mapValue instanceof String){
								String val = String.valueOf(mapValue);
								if(StringUtils.isNotEmpty(val)){
									// A string with no space, such as a bare date, gets "
									// 00:00:00" appended so it fits the yyyy-MM-dd HH:mm:ss
									// pattern; non-string values are set as they are.
									if(val.split(" ").length==1){
										val+=" 00:00:00";
									}
									PropertyUtils.setProperty(target, key, DateUtils.parseDate(val, "yyyy-MM-dd HH:mm:ss"));
								}
							}else{
								PropertyUtils.setProperty(target, key, mapValue);
							}
						}
						else if(type.equals(java.sql.Date.class)){
							PropertyUtils.setProperty(target, key, mapValue);
						}
						//Boolean类型转换
						else if(type.equals(Boolean.class)){
							// "1" maps to true and "0" to false; any other value goes to
							// Boolean.parseBoolean, which is true only for "true" in any case, so
							// a null value, read as "null", gives false.
							if(String.valueOf(mapValue).equals("1")){
								PropertyUtils.setProperty(target, key, true);
							}else if(String.valueOf(mapValue).equals("0")){
								PropertyUtils.setProperty(target, key, false);
							}else{
								PropertyUtils.setProperty(target, key, Boolean.parseBoolean(String.valueOf(mapValue)));
							}
						}
						
					}
				} catch (Exception e) {
					// A bad value only skips this field, which keeps its initial value, and the
					// loop goes on with the next field.
					log.debug("属性["+field.getName()+"]转换出错！");
				}
			}
			return target;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
