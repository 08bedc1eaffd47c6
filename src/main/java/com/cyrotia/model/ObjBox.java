/*
 * Wraps one domain object for transfer with its command, type name, ids, parent reference, group,
 * status code and stamp. Static helpers map between simple class names and classes and pull ids,
 * titles, descriptions, destination ids and times out of a fixed set of model classes. The type
 * string decides where the object is held: Journal, Comment and UserVotes use dedicated fields,
 * every other type uses payload, and getObject and setObject route by that rule. Class checks
 * compare exact classes, so subclasses of the listed types get null from the helpers.
 */
package com.cyrotia.model;

import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.TargetRef;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.model.ads.AdsCampaign;
import com.cyrotia.model.ads.AdsNode;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserAct;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.UserCoupon;
import com.cyrotia.mtg.model.misc.UserVotes;
import com.cyrotia.mtg.model.mobile.contact.Contact;

public class ObjBox {

	/**
	 * Integer codes for the status field; status defaults to 0, which matches none of them.
	 */
	public static final int objst_new = 1;
	public static final int objst_upd = 2;
	public static final int objst_del = 3;
	public static final int objst_off = 4;
	public static final int objst_wit = 5;
	
	private ObjRq.CMD 		cmd;
	private String       	error;
	private String			type;
	private String			extId;
	/**
	 * Holds the boxed object for any type that setObject does not route to journal, comment or
	 * userVotes.
	 */
	private Object			payload;
	private UserVotes		userVotes;
	private Comment			comment;
	private Journal			journal;
	private String 			prnType;
	private String 		    prnId;
	private String			id;
	private String			groupId;
    private ObjGr.GROUP 	group;
	private int			 	status;
	private long			stamp;
	
	public ObjBox() {}
	
	/**
	 * Compares against getSimpleName, so only the bare class name without package resolves;
	 * unknown names and null give null. It lists the same 17 classes as typeByClass, so every name
	 * produced there resolves back here.
	 */
	public static Class classByType(String type) {
		if (type == null) return null;
		if (type.equals(User.class.getSimpleName())) return User.class;
		if (type.equals(SPoi.class.getSimpleName())) return SPoi.class;
		if (type.equals(Destination.class.getSimpleName())) return Destination.class;
		if (type.equals(Business.class.getSimpleName())) return Business.class;
		if (type.equals(Journal.class.getSimpleName())) return Journal.class;
		if (type.equals(Comment.class.getSimpleName())) return Comment.class;
		if (type.equals(Contact.class.getSimpleName())) return Contact.class;
		if (type.equals(NodeTree.class.getSimpleName())) return NodeTree.class;
		if (type.equals(StructureNode.class.getSimpleName())) return StructureNode.class;
		if (type.equals(UserVotes.class.getSimpleName())) return UserVotes.class;
		if (type.equals(TargetRef.class.getSimpleName())) return TargetRef.class;
		if (type.equals(FormDefinition.class.getSimpleName())) return FormDefinition.class;
		if (type.equals(UserCoupon.class.getSimpleName())) return UserCoupon.class;
		if (type.equals(AdsCampaign.class.getSimpleName())) return AdsCampaign.class;
		if (type.equals(AdsNode.class.getSimpleName())) return AdsNode.class;
		if (type.equals(AdsAction.class.getSimpleName())) return AdsAction.class;
		if (type.equals(UserAct.class.getSimpleName())) return UserAct.class;
		return null;
	}

	/**
	 * Defaults to English; only SPoi and StructureNode yield a description, every other class
	 * gives null.
	 */
	public static String getDescription(Object o) {
		return getDescription(o, Language.en);
	}
	public static String getDescription(Object o, Language l) {
		if (o == null) return null;
		Class clazz = o.getClass();
		if (clazz == SPoi.class) return SPoi.getBody((SPoi) o, l);
		if (clazz == StructureNode.class) return StructureNode.getDescription((StructureNode)o,l);
		return null;
	}
	/**
	 * For a NodeTree the id is split on colons and the third part is returned only when the second
	 * names GROUP.DST, so "x:DST:d42" gives "d42". A null id, too few parts or an unknown group
	 * name throws inside the try and falls through to null.
	 */
	public static String getDestinationId(Object o) {
		if (o == null) return null;
		if (o.getClass() == SPoi.class) return ((SPoi)o).getDestinationId();
		if (o.getClass() == Destination.class) return ((Destination)o).getId();
		if (o.getClass() == Business.class) return ((Business)o).getDestinationId();
		if (o.getClass() == Journal.class) return ((Journal)o).getDestinationId();
		if (o.getClass() == Contact.class) return ((Contact)o).getDestinationId();
		if (o.getClass() == NodeTree.class) {
			String id = ((NodeTree)o).getId();
			try {
				String[] a = id.split(":");
				if (ObjGr.GROUP.valueOf(a[1]) ==	ObjGr.GROUP.DST) {
					return a[2];
				}
			} catch (Exception e) {}
		}
		if (o.getClass() == TargetRef.class) return ((TargetRef) o).destinationId;
		if (o.getClass() == UserCoupon.class) return ((UserCoupon) o).getDestinationId();
		if (o.getClass() == AdsCampaign.class) return ((AdsCampaign) o).getDestinationId();
		return null;
	}
	/**
	 * Covers all 17 classes known to typeByClass; FormDefinition uses its form name as the id, and
	 * a UserVotes id of 0 is treated as unset and gives null.
	 */
	public static String getIdAsStr(Object o) {
		if (o == null) return null;
		if (o.getClass() == User.class) return ((User)o).getId();
		if (o.getClass() == SPoi.class) return ((SPoi)o).getId();
		if (o.getClass() == Destination.class) return ((Destination)o).getId();
		if (o.getClass() == Business.class) return ((Business)o).getId();
		if (o.getClass() == Journal.class) return ((Journal)o).getId();
		if (o.getClass() == Comment.class) return ((Comment)o).getId();
		if (o.getClass() == Contact.class) return ((Contact)o).getId();
		if (o.getClass() == NodeTree.class) return ((NodeTree)o).getId();
		if (o.getClass() == StructureNode.class) return ((StructureNode)o).getId();
		if (o.getClass() == UserVotes.class) {
			int id = ((UserVotes)o).getId();
			if (id == 0) return null;
			return String.valueOf(id);
		}
		if (o.getClass() == TargetRef.class) return ((TargetRef) o).id;
		if (o.getClass() == FormDefinition.class) return ((FormDefinition) o).formName;
		if (o.getClass() == UserCoupon.class) return ((UserCoupon) o).getId();
		if (o.getClass() == AdsCampaign.class) return String.valueOf(((AdsCampaign)o).getId());
		if (o.getClass() == AdsNode.class) return ((AdsNode)o).getId();
		if (o.getClass() == AdsAction.class) return ((AdsAction)o).getId();
		if (o.getClass() == UserAct.class) return ((UserAct)o).getId();
		return null;
	}
	
	/**
	 * Unchecked cast: the result type is inferred at the call site, so a mismatch surfaces as
	 * ClassCastException where the value is used; a null box throws NullPointerException.
	 */
	public static <K> K getPayload(ObjBox box) {
		return (K) box.getPayload();
	}
	/**
	 * Reads the same field that setObject writes for that type, so the type must be set before
	 * either call and stay unchanged between them; a null type makes getObject return null and
	 * setObject do nothing.
	 */
	public static Object getObject(ObjBox box) {
		if (box == null || box.getType() == null) return null;
		String type = box.getType();
		if (type.equals(Journal.class.getSimpleName())) {
			return box.getJournal();
		} else if (type.equals(Comment.class.getSimpleName())) {
			return box.getComment();
		} else if (type.equals(UserVotes.class.getSimpleName())) {
			return box.getUserVotes();
		}
		return box.getPayload();
	}
	public static void setObject(ObjBox box, Object o) {
		if (box == null || box.getType() == null) return;
		String type = box.getType();
		if (type.equals(Journal.class.getSimpleName())) {
			box.setJournal((Journal)o);
		} else if (type.equals(Comment.class.getSimpleName())) {
			box.setComment((Comment)o);
		} else if (type.equals(UserVotes.class.getSimpleName())) {
			box.setUserVotes((UserVotes)o);
		} else {
			box.setPayload(o);
		}
	}
	/**
	 * Only a Journal carries a time, taken from its date.
	 */
	public static Long   getTime(Object o) {
		if (o == null) return null;
		if (o.getClass() == Journal.class) return ((Journal)o).getDate();
		return null;
	}
	public static String getTitle(Object o) {
		return getTitle(o, Language.en);
	}
	/**
	 * Journal, FormDefinition and AdsCampaign titles ignore the language argument.
	 */
	public static String getTitle(Object o, Language l) {
		if (o == null) return null;
		Class clazz = o.getClass();
		if (clazz == SPoi.class) return SPoi.getTitle((SPoi) o, l);
		if (clazz == Destination.class) return Destination.getTitle((Destination) o, l);
		if (clazz == Journal.class) return ((Journal) o).getTitle();
		if (clazz == StructureNode.class) return StructureNode.getName((StructureNode)o, l);
		if (clazz == FormDefinition.class) return ((FormDefinition) o).formTitle;
		if (clazz == AdsCampaign.class) return ((AdsCampaign) o).getName();
		return null;		
	}
	/**
	 * Inverse of classByType, matching exact classes only; a subclass or an unlisted class gives
	 * null.
	 */
	public static String typeByClass(Class clazz) {
		if (clazz == null) return null;
		if (clazz == User.class) return User.class.getSimpleName();
		if (clazz == SPoi.class) return SPoi.class.getSimpleName();
		if (clazz == Destination.class) return Destination.class.getSimpleName();
		if (clazz == Business.class) return Business.class.getSimpleName();
		if (clazz == Journal.class) return Journal.class.getSimpleName();
		if (clazz == Comment.class) return Comment.class.getSimpleName();
		if (clazz == Contact.class) return Contact.class.getSimpleName();
		if (clazz == NodeTree.class) return NodeTree.class.getSimpleName();
		if (clazz == StructureNode.class) return StructureNode.class.getSimpleName();
		if (clazz == UserVotes.class) return UserVotes.class.getSimpleName();
		if (clazz == TargetRef.class) return TargetRef.class.getSimpleName();
		if (clazz == FormDefinition.class) return FormDefinition.class.getSimpleName();
		if (clazz == UserCoupon.class) return UserCoupon.class.getSimpleName();
		if (clazz == AdsCampaign.class) return AdsCampaign.class.getSimpleName();
		if (clazz == AdsNode.class) return AdsNode.class.getSimpleName();
		if (clazz == AdsAction.class) return AdsAction.class.getSimpleName();
		if (clazz == UserAct.class) return UserAct.class.getSimpleName();
		return null;
	}
	public ObjRq.CMD getCmd() {
		return cmd;
	}
	public Comment getComment() {
		return comment;
	}
	public String getError() {
		return error;
	}
	public String getExtId() {
		return extId;
	}
	public ObjGr.GROUP getGroup() {
		return group;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getId() {
		return id;
	}
	public Journal getJournal() {
		return journal;
	}
	public Object getPayload() {
		return payload;
	}
	public String			getPrnId() {
		return prnId;
	}
	public String 			getPrnType() {
		return prnType;
	}
	public long				getStamp() {
		return stamp;
	}
	public int				getStatus() {
		return status;
	}
	public String getType() {
		return type;
	}
	public UserVotes getUserVotes() {
		return userVotes;
	}
	public void setCmd(ObjRq.CMD cmd) {
		this.cmd = cmd;
	}
	public void setComment(Comment comment) {
		this.comment = comment;
	}
	public void setError(String error) {
		this.error = error;
	}
	public void setExtId(String extId) {
		this.extId = extId;
	}
	public void setGroup(ObjGr.GROUP group) {
		this.group = group;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setJournal(Journal journal) {
		this.journal = journal;
	}
	public void setPayload(Object payload) {
		this.payload = payload;
	}
	public void setPrnId(String prnId) {
		this.prnId = prnId;
	}
	public void setPrnType(String prnType) {
		this.prnType = prnType;
	}
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUserVotes(UserVotes userVotes) {
		this.userVotes = userVotes;
	}

}
