/*
 * Mutable key and value pair; TaskItem keeps a list of these in its headers field.
 */
package tg.mob.dbtask;

final
public class KeyValue {
	public String key;
	public Object value;
}
