/*
 * Turns a text line into field strings; CSV splits on a regex, by default a comma plus any
 * following spaces.
 */
package dubstep.solution.data;

public abstract class DataDecoder {
	public abstract String[] split(String line);
	
	public static class CSV extends DataDecoder {
		String split;
		public CSV(){ this(", *"); }
		public CSV(String split){ this.split = split; }
		public String[] split(String line){
			return line.split(split);
		}
	}
}
