/*
 * Returns the largest numeric string as a long, or 0 when none are given or all are negative.
 */
package mda.metadata.utils;

public class MathUtils {
	
	
	public static long max(String[] args){
		long max = 0;
		for(int i=0; i< args.length; i++) {
			long temp =  new Long(args[i]);
			if(max < temp)
				max = temp;
		}
		return max;
		
	}

}
