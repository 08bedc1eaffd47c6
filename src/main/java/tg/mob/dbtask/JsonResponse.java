/*
 * Reads a web service reply into a WebResp keyed by the reply's top-level JSON fields and stores
 * what it carries. readResponse builds a Gson with two custom deserializers: WebRespAdapter
 * chooses a target type for each top-level key, and ObjBoxAdapter assembles each ObjBox field by
 * field. ObjBoxAdapter deserializes a box's payload last, with a Type found from the box's type
 * string through ObjBox.classByType and the static typeByClass map. After parsing, the response
 * and its dataBox are placed on the TaskItem, and the box objects are saved to ObjectStore, with
 * sync stamps optionally updated.
 */
package tg.mob.dbtask;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.TargetRef;
import com.cyrotia.model.Business;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.Destination;
import com.cyrotia.model.Journal;
import com.cyrotia.model.NodeTree;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.SPoi;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.model.ads.AdsCampaign;
import com.cyrotia.model.ads.AdsNode;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserIdentification;
import com.cyrotia.mtg.model.misc.UserCoupon;
import com.cyrotia.mtg.model.misc.UserVotes;
import com.cyrotia.mtg.model.misc.WebMessage;
import com.cyrotia.mtg.model.misc.WebResp;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Handles the json reply from the Web service and extracts
 * the dataBox and errors.
 */
public final class JsonResponse extends DbTask {

    /**
     * When true, readResponse also passes the received dataBox to ObjectStore.updateSyncStamps
     * after its objects are saved; it defaults to false.
     */
    public boolean cacheResults = false;

    /**
     * Creates a read response task to read and parse the server reply.
     * 
     * @param handler the user interface handler to send notifications
     */
    public JsonResponse(final Handler handler, int notificationId) {
        super (handler, notificationId);
    }


    /**
     * Reads and parses the server reply into a master object, the webResp,
     * and stores the received objects.
     * 
     * @param item the task item containing the various input objects
     * @param inputStream the input stream for the reply
     * @return false if the reply could not be parsed, true otherwise
     * 
     */
    @Override
	public final boolean readResponse(final TaskItem item, final InputStream inputStream) {
    	// The builder comes from ObjectStore, so its settings are kept; the two adapters
    	// registered next decide how WebResp and every ObjBox met during parsing are built.
    	GsonBuilder gsonb = ObjectStore.createGsonBuilder();
    	gsonb.registerTypeAdapter(WebResp.class, new WebRespAdapter());
    	gsonb.registerTypeAdapter(ObjBox.class, new ObjBoxAdapter());
    	// Date fields in the reply are read with a day-only pattern of year, month and day.
    	gsonb.setDateFormat("yyyy-MM-dd");
    	Gson gson = gsonb.create();
    	WebResp webResp;
    	try {
    		// Gson returns null for an empty reply, and a parse error is turned into null here, so
    		// both cases end in a false return below.
    		webResp = gson.fromJson(new InputStreamReader(inputStream), WebResp.class);
    	} catch (JsonParseException e) {
    		Log.d("TskObjects", "WRP : " + e.getMessage());
    		webResp = null;
    	}
    	// The response is stored even when null, so the caller sees that nothing was parsed.
    	item.response = webResp;
    	if (webResp == null) {
    		return false;
    	} 
    	// WebRespAdapter deserializes the "dataBox" key as a DataBox, so this cast holds; a reply
    	// without that key leaves dataBox null, nothing is saved, and true is still returned.
    	DataBox dataBox = (DataBox)webResp.get("dataBox");
    	item.dataBox = dataBox;
		if (item.dataBox != null) {
			ObjectStore.getInstance().saveObjects(item.dataBox.getObjects(),false);
			if (cacheResults) {
				ObjectStore.getInstance().updateSyncStamps(item.dataBox);
			}
		}
    	
    	return true;
    }
    
    /**
     * Builds the WebResp from a JSON object, giving known keys fixed types and every other key the
     * value type WebResp declares as a map.
     */
    final class WebRespAdapter implements JsonDeserializer {

		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// Element 1 of the result is that map value type, used by the final else branch for
			// keys not matched below.
			Type[] typeArguments = $Gson$Types.getMapKeyAndValueTypes(typeOfT,$Gson$Types.getRawType(typeOfT));
			WebResp webResp = new WebResp();
			JsonObject jobjs = json.getAsJsonObject();
			Set<Entry<String, JsonElement>> entries = jobjs.entrySet();
			for (Entry<String, JsonElement> entry: entries){
				Object obj;
				Log.d("TskObjects", "WRP :" + entry.getKey());
				log("TO:WRP :" + entry.getKey());
				// Known keys get fixed types, for example "ferr" becomes a HashMap of String to
				// WebMessage and "messages" an ArrayList of WebMessage; an unlisted key such as
				// "count" falls through to typeArguments[1].
				if (entry.getKey().equals("dataBox"))
					obj = (DataBox)context.deserialize(entry.getValue(), dataBoxType);
				else if (entry.getKey().equals("userIdentification"))
					obj = (UserIdentification)context.deserialize(entry.getValue(), userIdentificationType);
				else if (entry.getKey().equals("wiTicket"))
					obj = (TargetRef)context.deserialize(entry.getValue(), wiTicketType);
				else if (entry.getKey().equals("user"))
					obj = (User)context.deserialize(entry.getValue(), userType);
				else if (entry.getKey().equals("ferr"))
					obj = (Map)context.deserialize(entry.getValue(), ferrType);
				else if (entry.getKey().equals("messages"))
					obj = (List)context.deserialize(entry.getValue(), messagesType);
				else 
					obj = context.deserialize(entry.getValue(), typeArguments[1]);
				// Values are stored under the reply's own key, which is how readResponse later
				// finds "dataBox".
				webResp.put(entry.getKey(), obj);
			}
			return webResp;
		}
    	
    }
    /**
     * Builds an ObjBox from a JSON object by hand, because the payload's class depends on the
     * box's "type" field.
     */
    final class ObjBoxAdapter implements JsonDeserializer {
		Type stringType = new TypeToken<String>(){}.getType();
		Type cmdType = new TypeToken<ObjRq.CMD>(){}.getType();
		Type journalType = new TypeToken<Journal>(){}.getType();
		Type commentType = new TypeToken<Comment>(){}.getType();
		Type userVotesType = new TypeToken<UserVotes>(){}.getType();
		Type groupType = new TypeToken<ObjGr.GROUP>(){}.getType();
    	Map<Class, Type> localTypeByClass = new HashMap<Class, Type>();

		/**
		 * Reads each known tag into its setter, ignores unknown tags, and sets the payload only
		 * after all other tags are read.
		 */
		private ObjBox parseBox(JsonElement json,
				JsonDeserializationContext context) throws JsonParseException {
			ObjBox objBox = new ObjBox();
			JsonObject jobjs = json.getAsJsonObject();
			Set<Entry<String, JsonElement>> entries = jobjs.entrySet();
			Entry<String, JsonElement> payload = null;
			for (Entry<String, JsonElement> entry: entries){
				String tag = entry.getKey();
				// Each tag has its own try, so a tag that fails to deserialize is logged and
				// skipped while the rest of the box is still read.
				try {
					if (tag.equals("stamp")) {
						objBox.setStamp(context.deserialize(entry.getValue(), long.class));
					} else if (tag.equals("id")) {
						objBox.setId(context.deserialize(entry.getValue(), stringType));
						// The id is deserialized again here only to write it to both logs.
						Log.d("TskObjects", "OBX : " + "id : " + context.deserialize(entry.getValue(), stringType));
						log("TO:" + "OBX : " + "id : " + context.deserialize(entry.getValue(), stringType));
					} else if (tag.equals("extId")) {
						objBox.setExtId(context.deserialize(entry.getValue(), stringType));
					} else if (tag.equals("type")) {
						objBox.setType(context.deserialize(entry.getValue(), stringType));
						Log.d("TskObjects", "OBX : " + "type : " + context.deserialize(entry.getValue(), stringType));
						log("TO:" + "OBX : " + "type : " + context.deserialize(entry.getValue(), stringType));
					} else if (tag.equals("status")) {
						objBox.setStatus(context.deserialize(entry.getValue(), int.class));
					} else if (tag.equals("error")) {
						objBox.setError(context.deserialize(entry.getValue(), stringType));
					} else if (tag.equals("cmd")) {
						objBox.setCmd(context.deserialize(entry.getValue(), cmdType));
					} else if (tag.equals("prnType")) {
						objBox.setPrnType(context.deserialize(entry.getValue(), stringType));
					} else if (tag.equals("prnId")) {
						objBox.setPrnId(context.deserialize(entry.getValue(), stringType));
					} else if (tag.equals("journal")) {
						objBox.setJournal(context.deserialize(entry.getValue(), journalType));
					} else if (tag.equals("comment")) {
						objBox.setComment(context.deserialize(entry.getValue(), commentType));
					} else if (tag.equals("userVotes")) {
						objBox.setUserVotes(context.deserialize(entry.getValue(), userVotesType));
					} else if (tag.equals("group")) {
						objBox.setGroup(context.deserialize(entry.getValue(), groupType));
					} else if (tag.equals("groupId")) {
						objBox.setGroupId(context.deserialize(entry.getValue(), stringType));
					} else if (tag.equals("payload")) {
						// the payload type depends on the box type, so it is parsed last
						payload = entry;
					}   
				} catch (Exception e) {
					Log.d("TskObjects", e.getMessage());
					log("TO:" + e.getMessage());
					e.printStackTrace();
				}
			}
			// The payload is handled after the loop because "type" may come after "payload" in the
			// JSON. For {"payload":{...},"type":"x"}, the payload entry is held, classByType("x")
			// gives a class, and typeByClass gives its Type. If either lookup is null, or the box
			// has no type, the payload stays unset.
			if (payload != null && objBox.getType() != null) {
				Class clazz = ObjBox.classByType(objBox.getType());
				Type type = JsonResponse.typeByClass.get(clazz);
				if (clazz != null  && type != null) {
					objBox.setPayload(context.deserialize(payload.getValue(), type));
				}
			}
			return objBox;
		}

		@Override
		public Object deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// typeOfT is not used; every ObjBox is built the same way by parseBox.
			return parseBox(json, context);
		}
    }

    /**
     * Maps the model classes that can appear as an ObjBox payload to their Gson Types; a class
     * that classByType returns but that is missing from this map leaves the payload unset.
     */
    static public Map<Class, Type> typeByClass = new HashMap<Class, Type>();
    static {
    	typeByClass.put(User.class, new TypeToken<User>() {}.getType());
    	typeByClass.put(SPoi.class, new TypeToken<SPoi>() {}.getType());
    	typeByClass.put(Destination.class, new TypeToken<Destination>() {}.getType());
    	typeByClass.put(Business.class, new TypeToken<Business>() {}.getType());
    	typeByClass.put(Journal.class, new TypeToken<Journal>() {}.getType());
    	typeByClass.put(Comment.class, new TypeToken<Comment>() {}.getType());
    	typeByClass.put(Contact.class, new TypeToken<Contact>() {}.getType());
    	typeByClass.put(NodeTree.class, new TypeToken<NodeTree>() {}.getType());
    	typeByClass.put(UserVotes.class, new TypeToken<UserVotes>() {}.getType());
    	typeByClass.put(TargetRef.class, new TypeToken<TargetRef>() {}.getType());
    	typeByClass.put(FormDefinition.class, new TypeToken<FormDefinition>() {}.getType());
    	typeByClass.put(UserCoupon.class, new TypeToken<UserCoupon>() {}.getType());
    	typeByClass.put(AdsCampaign.class, new TypeToken<AdsCampaign>() {}.getType());
    	typeByClass.put(AdsNode.class, new TypeToken<AdsNode>() {}.getType());
    	typeByClass.put(AdsAction.class, new TypeToken<AdsAction>() {}.getType());
    }
    /**
     * Fixed Types used by WebRespAdapter for the keys it recognises; "wiTicket" is read as a
     * TargetRef.
     */
    private static Type dataBoxType = new TypeToken<DataBox>(){}.getType();
    private static Type userIdentificationType = new TypeToken<UserIdentification>(){}.getType();
    private static Type wiTicketType = new TypeToken<TargetRef>(){}.getType();
    private static Type userType = new TypeToken<User>(){}.getType();
    /**
     * "ferr" holds a map from String keys to WebMessage values, while "messages" below is a plain
     * list of WebMessage.
     */
    static private Type ferrType = new TypeToken<HashMap<String, WebMessage>>(){}.getType();
    static private Type messagesType = new TypeToken<ArrayList<WebMessage>>(){}.getType();
}
