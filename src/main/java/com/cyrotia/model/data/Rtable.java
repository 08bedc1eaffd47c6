/*
 * Describes a table as a list of logical fields and turns condition trees and sort lists, which
 * name fields logically, into SQL fragments. makeRelConds walks an Rcond tree through the
 * recursive _makeRelConds. It resolves each leaf with getField and writes a parenthesized WHERE
 * fragment. For every ? placeholder it adds a typed Rparam to the caller's map, under a number
 * from getNextNum. makeRelOrder resolves sort entries the same way. Both can record each touched
 * field's database table as a key, with an empty value, in a caller-supplied map.
 */
package com.cyrotia.model.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Rtable {
	
	public enum DBTYPE {
	
		rel, // relational
		nos  // noSql
		
	};
	
	private ArrayList<Rtfield> fields;
	
	private String        name;
	private DBTYPE        type;

	/**
	 * Appends one node to sc and recurses into and/or children. A null node, a null type, or an
	 * and/or with no children appends nothing. params and firstNum are shared by the whole
	 * recursion, so placeholder numbers keep rising across the tree.
	 */
	private static void _makeRelConds(Rcond conds, Rtable rtable, StringBuffer sc, Map<Integer, Rparam> params, int firstNum, Map<String, String> tables){
		
		if (conds != null && conds.getType() != null && 
				!( (conds.getType() == Rcond.OPERATIONS.and || conds.getType() == Rcond.OPERATIONS.or) &&
				   (conds.getConds() == null || conds.getConds().size() == 0))   ){
			// If nothing is written after the opening parenthesis, the check before the closing
			// one throws. This catches unsupported pairs, such as a string field with a type other
			// than eq or like, or an integer field with anything but eq.
			int len = sc.length();
			sc.append("(");
			
			if (conds.getType() == Rcond.OPERATIONS.and || conds.getType() == Rcond.OPERATIONS.or){

				for(int i=0; i<conds.getConds().size(); i++){
					
					Rcond condsN = conds.getConds().get(i);
					
					if (i > 0) sc.append(" "+conds.getType().name()+" ");
					
					_makeRelConds(condsN, rtable, sc, params, firstNum, tables);
					
				}
				
			}else{
				// getField returns null for an unknown name, so every leaf name must match a field
				// of rtable.
				Rtfield field = Rtable.getField(rtable, conds.getName());
				if (field.getDbtable() != null && tables != null) tables.put(field.getDbtable(), "");
				String s = "";
				if (field.getDbtype() == Rtfield.DBTYPES.stri){
					
					if (conds.getType() == Rcond.OPERATIONS.eq){
						
				    	// One value gives "col = ? ". No values gives 1=0, which matches nothing.
				    	// Several values give "col in (?,?) " with one parameter each; for values
				    	// a and b, an empty map and firstNum 1, the keys are 1 and 2.
				    	if (conds.getValues().size() == 1){
				    		
				    		sc.append(field.getDbfield()+" = ? ");
				            
				    		Rparam p = new Rparam();
				    		p.setType(field.getDbtype());
				    		p.setOperation(Rcond.OPERATIONS.eq);
				    		p.setValue(conds.getValues().get(0));
				    		
			                params.put(getNextNum(firstNum, params.keySet()), p);
			                
				            
				    	}else if (conds.getValues().size() == 0){
				    		sc.append("1=0 ");
				    	}else{
					        for (int i=0; i<conds.getValues().size(); i++){
					            if (i > 0) s += ",";
					    		s += "?";
					    		
					            Rparam p = new Rparam();
					            p.setType(field.getDbtype());
					            p.setOperation(Rcond.OPERATIONS.eq);
					            p.setValue(conds.getValues().get(i));
					                            
			                    params.put(getNextNum(firstNum, params.keySet()), p);
					        }
					        sc.append( field.getDbfield()+" in ("+s+") ");
				    	}
				        
					}else if (conds.getType() == Rcond.OPERATIONS.like){
						
				        // Each value becomes its own like test and the tests are ored together, so
				        // values x and y give "col like ?  or col like ? " with two parameters.
				        for (int i=0; i<conds.getValues().size(); i++){
				            if (i > 0) s += " or ";
				    		s += field.getDbfield()+" like ? ";
				    		
				            Rparam p = new Rparam();
				            p.setType(field.getDbtype());
				            p.setOperation(Rcond.OPERATIONS.like);
				            p.setValue(conds.getValues().get(i));
				                            
		                    params.put(getNextNum(firstNum, params.keySet()), p);
				        }
				        
				        sc.append(s.length() == 0 ? "1=0 " : " ("+s+") "); 					
					}
					
				}else if (field.getDbtype() == Rtfield.DBTYPES.intg && conds.getType() == Rcond.OPERATIONS.eq){
					
			    	if (conds.getValues().size() == 0){
			    		sc.append("1=0 ");
			    	}else if (conds.getValues().size() == 1){
			    		
			    		// Integer values go into the SQL text through Integer.parseInt rather than
			    		// as parameters. A non-numeric value throws NumberFormatException, and
			    		// params gets nothing for this node.
			    		sc.append(field.getDbfield()+"="+Integer.parseInt(conds.getValues().get(0))+" ");
			            
			    	}else{
				        for (int i=0; i<conds.getValues().size(); i++){
				            if (i > 0) s += ",";
				    		s += Integer.parseInt(conds.getValues().get(i));
				    		
				        }
				        sc.append( field.getDbfield()+" in ("+s+") ");
			    	}
	
				}
				
			}
			
			if (sc.length() == len + 1) throw new IllegalArgumentException("Unsupported condition: "+conds.getType()+" on "+conds.getName());
			sc.append(")");

		}
		
	
	}
	
	public static Rtfield getField(Rtable rtable, String name){
		Rtfield field = null;
		
	    if (rtable != null && name != null && rtable.getFields() != null && rtable.getFields().size() != 0){
	    	for (Rtfield fieldN:rtable.getFields()){
	    		if (fieldN.getName().equals(name)){
	    			field = fieldN;
	    			break;
	    		}
	    	}
	    }
		
		return field;
		
	}

	/**
	 * Gives firstNum while it is above every key already used, otherwise one more than the largest
	 * key. With firstNum 5 and no keys it gives 5, then 6; with firstNum 1 and keys 1 and 2 it
	 * gives 3.
	 */
	private static int getNextNum(int firstNum, Set<Integer> nums){
        int maxNum = 0;
		if (nums.size() > 0) maxNum = (int)Collections.max(nums);
		int n = maxNum;
		if (firstNum > n && firstNum > 0){
			n = firstNum;
		}else{
			n = (n == 0) ? 1 : n + 1;
		}
		
		return n;
		
	}

	public static StringBuffer makeRelConds(Rcond conds, Rtable rtable, Map<Integer, Rparam> params, int firstNum){
		return Rtable.makeRelConds(conds, rtable, params, firstNum, null);
	}

	public static StringBuffer makeRelConds(Rcond conds, Rtable rtable, Map<Integer, Rparam> params, int firstNum, Map<String, String> tables){
		
		StringBuffer sc = new StringBuffer();
		
		// Numbering starts at 1 at the least. Entries already in params push new keys past their
		// largest one.
		firstNum = (firstNum<=0) ? 1 : firstNum;
		
		_makeRelConds(conds, rtable, sc, params, firstNum, tables);
		
		return sc;
		
	}

	public static StringBuffer makeRelOrder(List<Rorder> orders, Rtable rtable){
		return Rtable.makeRelOrder(orders, rtable, null);
	}
	
	/**
	 * Returns null for a null or empty list, but an empty buffer when no entry names a known
	 * field. Unknown names are skipped; each match adds its column, then the order enum's name if
	 * set, separated by commas.
	 */
	public static StringBuffer makeRelOrder(List<Rorder> orders, Rtable rtable, Map<String, String> tables){
        StringBuffer sc = null;
        
        if (orders != null && orders.size()!= 0){
               sc = new StringBuffer();
               for(Rorder order:orders){
                   Rtfield field = Rtable.getField(rtable, order.getName());
                   if (field == null) continue;
                   if (sc.length() > 0) sc.append(",");

                   sc.append( field.getDbfield()+(order.getOrder() != null ? " "+order.getOrder().name() : ""));
                   
                   if (tables != null && field.getDbtable() != null) tables.put(field.getDbtable(), "");
                   
               }
        }
        
        return sc;
 }

	public ArrayList<Rtfield> getFields() {
		// Created on first use, so callers can add fields straight to the returned list.
		if (fields == null) fields = new ArrayList<Rtfield>();
		return fields;
	}

	public String getName() {
		return name;
	}

	public DBTYPE getType() {
		return type;
	}

	public void setFields(ArrayList<Rtfield> fields) {
		this.fields = fields;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(DBTYPE type) {
		this.type = type;
	}

}
