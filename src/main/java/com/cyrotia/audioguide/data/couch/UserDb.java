package com.cyrotia.audioguide.data.couch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.data.couch.data.TextResource;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.data.sqllite.SQLiteDBHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.ui.components.tasks.SendCommentsTask;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.FileTarget;
import com.cyrotia.model.ImageFile;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.TransferFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.Location;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Semaphore;

/**
 * The user's own database: one journal per destination, day and device (with its trackers), the
 * user's comments (kept in CommentDB under "<destinationId>_<day>"), events, texts, estimations
 * and invoices. A day is the start of its UTC day (getDateInUTC); any time of the day can be
 * passed for it.
 */
public class UserDb {

    private static final String DB_NAME = "userdb.sqlite";
    private static final String TABLE_JOURNAL = "journal";
    private static final String TABLE_DOC = "doc";
    private static final String KIND_EVENT = "event";
    private static final String KIND_TEXT = "text";
    private static final String KIND_ESTIMATION = "estimation";
    private static final String KIND_INVOICE = "invoice";

    private static UserDb instance;

    /**
     * Held while today's comments are written or confirmed.
     */
    public final Semaphore semaphore = new Semaphore(1);

    private final Context context;
    private final SQLiteDatabase db;
    private final Gson gson = new Gson();

    private UserDb(Context context) {
        this.context = context;
        db = new SQLiteDBHelper(context, DeviceUtils.getStoragePath() + File.separator + DB_NAME).getWritableDatabase();
        db.execSQL("create table if not exists " + TABLE_JOURNAL + " (id TEXT primary key, destinationId TEXT, deviceId TEXT, day INTEGER, json TEXT)");
        db.execSQL("create table if not exists " + TABLE_DOC + " (id TEXT primary key, kind TEXT, day INTEGER, json TEXT, data BLOB)");
    }

    /**
     * A null context uses the application context.
     */
    public static synchronized UserDb getInstance(Context context) {
        if (instance == null) {
            instance = new UserDb(context != null ? context.getApplicationContext() : AGApplication.getAppContext());
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public static String getNewId() {
        return UUID.randomUUID().toString();
    }

    public static Journal getNewJournal() {
        Journal journal = new Journal();
        journal.setId(getNewId());
        journal.setDate(new Date().getTime());
        journal.setDeviceCode(DeviceUtils.getDeviceId());
        journal.setTrackersList(new ArrayList<Tracker>());
        return journal;
    }

    /**
     * Start (UTC) of the UTC day of the time.
     */
    public static long getDateInUTC(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public boolean isDayToday(long day) {
        return getDateInUTC(day) == getDateInUTC(new Date().getTime());
    }

    private static String headerKey(String destinationId, long day) {
        return destinationId + "_" + getDateInUTC(day);
    }

    // ---- journals and trackers

    private Journal getJournal(String destinationId, long day, String deviceId) {
        day = getDateInUTC(day);
        Cursor c = db.rawQuery("select json from " + TABLE_JOURNAL + " where destinationId = ? and day = ? and deviceId = ?",
                new String[]{destinationId, String.valueOf(day), deviceId});
        try {
            return c.moveToFirst() ? gson.fromJson(c.getString(0), Journal.class) : null;
        } finally {
            c.close();
        }
    }

    private void saveJournal(Journal journal, long day) {
        ContentValues values = new ContentValues();
        values.put("id", journal.getId());
        values.put("destinationId", journal.getDestinationId());
        values.put("deviceId", journal.getDeviceCode());
        values.put("day", day);
        values.put("json", gson.toJson(journal));
        db.insertWithOnConflict(TABLE_JOURNAL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * With toCache the point goes to the UserCacheDb first (moved here by moveTrackerDataToUserDb);
     * otherwise it is added to the journal of its day in the given (or current) destination.
     */
    public synchronized void saveTracker(long time, double lat, double lng, String title, Tracker.TYPE type, String objectId, String destinationId, boolean toCache) {
        Tracker tracker = new Tracker();
        tracker.setTime(time);
        tracker.setLat(lat);
        tracker.setLng(lng);
        tracker.setTitle(title);
        tracker.setType(type);
        tracker.setObjectId(objectId);
        if (destinationId == null) {
            destinationId = AppPreferences.getInstance().getDestinationId();
        }
        if (toCache) {
            UserCacheDb.getInstance(context).saveTracker(destinationId, tracker);
        } else {
            addTracker(destinationId, tracker);
        }
    }

    synchronized void addTracker(String destinationId, Tracker tracker) {
        long day = getDateInUTC(tracker.getTime());
        String deviceId = DeviceUtils.getDeviceId();
        Journal journal = getJournal(destinationId, day, deviceId);
        if (journal == null) {
            journal = getNewJournal();
            journal.setDestinationId(destinationId);
            journal.setDate(day);
        }
        if (journal.getTrackersList() == null) {
            journal.setTrackersList(new ArrayList<Tracker>());
        }
        journal.getTrackersList().add(tracker);
        saveJournal(journal, day);
    }

    /**
     * Drops the trackers waiting in the cache.
     */
    public static void resetTracker() {
        if (instance != null) {
            UserCacheDb.getInstance(instance.context).clearTrackers();
        }
    }

    public synchronized List<Tracker> getTrackers(String destinationId, long day, String deviceId) {
        Journal journal = getJournal(destinationId, day, deviceId);
        if (journal == null || journal.getTrackersList() == null) {
            return new ArrayList<Tracker>();
        }
        return journal.getTrackersList();
    }

    public synchronized String getJournalExtId(String destinationId, String day, String deviceId) {
        Journal journal = getJournal(destinationId, Long.parseLong(day), deviceId);
        return journal == null ? null : journal.getId();
    }

    /**
     * Deletes the journal, the comments and the journal texts of the day. False if that failed.
     */
    public synchronized boolean deleteDayDocuments(long day, String deviceId, String destinationId) {
        day = getDateInUTC(day);
        try {
            db.delete(TABLE_JOURNAL, "destinationId = ? and day = ? and deviceId = ?",
                    new String[]{destinationId, String.valueOf(day), deviceId});
            db.delete(TABLE_DOC, "id = ?", new String[]{"journal_" + destinationId + "_" + day + "_" + deviceId});
            CommentDB commentDB = CommentDB.getInstance();
            List<String> ids = new ArrayList<String>();
            for (Comment comment : commentDB.getAllCommentsForHeader(headerKey(destinationId, day))) {
                if (deviceId == null || deviceId.equals(comment.getDeviceId())) {
                    ids.add(comment.getId());
                }
            }
            commentDB.deleteCommentItems(ids);
            if (commentDB.getItemsNbrForHeader(headerKey(destinationId, day)) == 0) {
                commentDB.deleteCommentHeaderAndAllItsItems(headerKey(destinationId, day));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- comments

    /**
     * Gives the comment its time as id and this device, copies its file into the comments folder
     * ("<id>-tablet.jpg" for photos, "<id>.mp4" otherwise) and stores it. Null if that failed.
     */
    public Comment saveComment(Comment comment) {
        try {
            semaphore.acquire();
            try {
                comment.setId(String.valueOf(comment.getDate()));
                comment.setDeviceId(DeviceUtils.getDeviceId());
                if (comment.getFileName() != null) {
                    File commentsDir = new File(DeviceUtils.getStoragePath() + File.separator + "comments");
                    commentsDir.mkdirs();
                    String name = comment.getId() + (comment.getMimeType() == Comment.CommentMimeType.PHOTO ? "-tablet.jpg" : ".mp4");
                    File target = new File(commentsDir, name);
                    java.nio.file.Files.copy(new File(comment.getFileName()).toPath(), target.toPath());
                    comment.setFileName(target.getAbsolutePath());
                }
                CommentDB.getInstance().saveComment(headerKey(AppPreferences.getInstance().getDestinationId(), comment.getDate()), comment);
                return comment;
            } finally {
                semaphore.release();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Comment> getComments(String destinationId, long day, String deviceId) {
        List<Comment> result = new ArrayList<Comment>();
        for (Comment comment : CommentDB.getInstance().getAllCommentsForHeader(headerKey(destinationId, day))) {
            if (!comment.isDeletedByUser() && (deviceId == null || deviceId.equals(comment.getDeviceId()))) {
                result.add(comment);
            }
        }
        return result;
    }

    private static List<Comment> getComments(String destinationId) {
        List<Comment> result = new ArrayList<Comment>();
        for (Comment comment : CommentDB.getInstance().getAllCommentsForHeaderPrefix(destinationId + "_")) {
            if (!comment.isDeletedByUser()) {
                result.add(comment);
            }
        }
        return result;
    }

    public List<String> getCommentIdsByDate(long day) {
        List<String> ids = new ArrayList<String>();
        for (Comment comment : getComments(AppPreferences.getInstance().getDestinationId(), day, null)) {
            ids.add(comment.getId());
        }
        return ids;
    }

    /**
     * Ids of the day's comments that have a file.
     */
    public List<String> getCommentIdsByDateAttachNotNull(long day) {
        List<String> ids = new ArrayList<String>();
        for (Comment comment : getComments(AppPreferences.getInstance().getDestinationId(), day, null)) {
            if (comment.getFileName() != null) {
                ids.add(comment.getId());
            }
        }
        return ids;
    }

    /**
     * Comments of the day by their time.
     */
    public Map<Long, Comment> getCommentsMap(String destinationId, long day, String deviceId) {
        Map<Long, Comment> result = new HashMap<Long, Comment>();
        for (Comment comment : getComments(destinationId, day, deviceId)) {
            result.put(comment.getDate(), comment);
        }
        return result;
    }

    /**
     * Marks the comment deleted and returns {day, id, deviceId}, or null if there is no such
     * comment.
     */
    public String[] setCommentAsUserDeleted(String commentId, String destinationId) {
        CommentDB commentDB = CommentDB.getInstance();
        Comment comment = commentDB.getComment(commentId);
        if (comment == null) {
            return null;
        }
        comment.setDeletedByUser(true);
        commentDB.updateComment(comment);
        return new String[]{String.valueOf(getDateInUTC(comment.getDate())), comment.getId(), comment.getDeviceId()};
    }

    public static AGPoi getCommentAsAGPoiById(String commentId) {
        Comment comment = CommentDB.getInstance().getComment(commentId);
        if (comment == null || comment.isDeletedByUser()) {
            return null;
        }
        return new AGPoi(CommentHelper.convertToPoi(comment));
    }

    public static List<AGPoi> getAllUserAGPoiForCurrentDestination() {
        List<AGPoi> result = new ArrayList<AGPoi>();
        for (Comment comment : getComments(AppPreferences.getInstance().getDestinationId())) {
            result.add(new AGPoi(CommentHelper.convertToPoi(comment)));
        }
        return result;
    }

    public List<Poi> getCommentByDateFromLiteBase(long day, String destinationId) {
        return getCommentByDateAndDeviceFromLiteBase(day, null, destinationId);
    }

    public List<Poi> getCommentByDateAndDeviceFromLiteBase(long day, String deviceId, String destinationId) {
        List<Poi> result = new ArrayList<Poi>();
        for (Comment comment : getComments(destinationId, day, deviceId)) {
            result.add(CommentHelper.convertToPoi(comment));
        }
        return result;
    }

    private List<Comment> getComments(List<Long> days, String destinationId, String deviceId) {
        if (destinationId == null) {
            destinationId = AppPreferences.getInstance().getDestinationId();
        }
        List<Comment> result = new ArrayList<Comment>();
        for (Long day : days) {
            result.addAll(getComments(destinationId, day, deviceId));
        }
        return result;
    }

    private static List<String[]> photos(List<Comment> comments) {
        List<String[]> photos = new ArrayList<String[]>();
        for (Comment comment : comments) {
            if (comment.getMimeType() == Comment.CommentMimeType.PHOTO) {
                photos.add(new String[]{comment.getId() + "-tablet.jpg"});
            }
        }
        return photos;
    }

    private static boolean hasType(List<Comment> comments, Comment.CommentMimeType type) {
        for (Comment comment : comments) {
            if (comment.getMimeType() == type) {
                return true;
            }
        }
        return false;
    }

    public List<String[]> getFirstPhotosByDateFromLiteBase(long day, String deviceId, String destinationId) {
        return photos(getComments(destinationId, day, deviceId));
    }

    public List<String[]> getFirstPhotosForMonthOrYear(List<Long> days, String deviceId, String destinationId) {
        return photos(getComments(days, destinationId, deviceId));
    }

    public boolean isVideoAvailable(long day, String deviceId, String destinationId) {
        return hasType(getComments(destinationId, day, deviceId), Comment.CommentMimeType.VIDEO);
    }

    public boolean isAudioAvailable(long day, String deviceId, String destinationId) {
        return hasType(getComments(destinationId, day, deviceId), Comment.CommentMimeType.AUDIO);
    }

    public boolean isVideoAvailableForMonthOrYear(List<Long> days, String deviceId, String destinationId) {
        return hasType(getComments(days, destinationId, deviceId), Comment.CommentMimeType.VIDEO);
    }

    public boolean isAudioAvailableForMonthOrYear(List<Long> days, String deviceId, String destinationId) {
        return hasType(getComments(days, destinationId, deviceId), Comment.CommentMimeType.AUDIO);
    }

    /**
     * The days with comments in the destination, by device; with withTrackers also the days whose
     * journal has trackers.
     */
    public synchronized Map<String, List<Long>> getAllDatesForAllDevicesAsMap(String destinationId, boolean withTrackers) {
        Map<String, Set<Long>> days = new LinkedHashMap<String, Set<Long>>();
        for (Comment comment : getComments(destinationId)) {
            addDay(days, comment.getDeviceId(), getDateInUTC(comment.getDate()));
        }
        if (withTrackers) {
            Cursor c = db.rawQuery("select deviceId, day, json from " + TABLE_JOURNAL + " where destinationId = ?", new String[]{destinationId});
            try {
                while (c.moveToNext()) {
                    Journal journal = gson.fromJson(c.getString(2), Journal.class);
                    if (journal.getTrackersList() != null && !journal.getTrackersList().isEmpty()) {
                        addDay(days, c.getString(0), c.getLong(1));
                    }
                }
            } finally {
                c.close();
            }
        }
        Map<String, List<Long>> result = new LinkedHashMap<String, List<Long>>();
        for (Map.Entry<String, Set<Long>> entry : days.entrySet()) {
            result.put(entry.getKey(), new ArrayList<Long>(entry.getValue()));
        }
        return result;
    }

    private static void addDay(Map<String, Set<Long>> days, String deviceId, long day) {
        Set<Long> set = days.get(deviceId);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            days.put(deviceId, set);
        }
        set.add(day);
    }

    /**
     * The days of all devices in the destination, ascending.
     */
    public List<Long> getAllDatesForAllDevices(String destinationId, boolean withTrackers) {
        Set<Long> days = new TreeSet<Long>();
        for (List<Long> deviceDays : getAllDatesForAllDevicesAsMap(destinationId, withTrackers).values()) {
            days.addAll(deviceDays);
        }
        return new ArrayList<Long>(days);
    }

    /**
     * Destinations with journals; with withComments also those with comments only.
     */
    public synchronized List<String> getUserDestinationIds(boolean withComments) {
        Set<String> ids = new LinkedHashSet<String>();
        Cursor c = db.rawQuery("select distinct destinationId from " + TABLE_JOURNAL, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        if (withComments) {
            CommentDB commentDB = CommentDB.getInstance();
            for (String key : commentDB.getHeaderKeys("true")) {
                ids.add(key.substring(0, key.lastIndexOf('_')));
            }
            for (String key : commentDB.getHeaderKeys("false")) {
                ids.add(key.substring(0, key.lastIndexOf('_')));
            }
        }
        return new ArrayList<String>(ids);
    }

    // ---- events, texts, estimations, invoices

    private synchronized void saveDoc(String id, String kind, long day, Object value, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("kind", kind);
        values.put("day", day);
        values.put("json", gson.toJson(value));
        values.put("data", data);
        db.insertWithOnConflict(TABLE_DOC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private synchronized <T> T getDoc(String id, Class<T> type) {
        Cursor c = db.rawQuery("select json from " + TABLE_DOC + " where id = ?", new String[]{id});
        try {
            return c.moveToFirst() ? gson.fromJson(c.getString(0), type) : null;
        } finally {
            c.close();
        }
    }

    public void savePoiEvent(Event event) {
        event.setId(getNewId());
        event.setType(Event.EventType.POI);
        saveDoc(event.getId(), KIND_EVENT, getDateInUTC(event.getDate()), event, null);
    }

    /**
     * The events of the day of the time.
     */
    public synchronized List<Event> getEventsByDate(long time, String destinationId) {
        List<Event> events = new ArrayList<Event>();
        Cursor c = db.rawQuery("select json from " + TABLE_DOC + " where kind = ? and day = ?", new String[]{KIND_EVENT, String.valueOf(getDateInUTC(time))});
        try {
            while (c.moveToNext()) {
                events.add(gson.fromJson(c.getString(0), Event.class));
            }
        } finally {
            c.close();
        }
        return events;
    }

    public TextResource getTextResourceById(String id) {
        return getDoc(id, TextResource.class);
    }

    /**
     * Kind "title" stores the title, kind "note" the note; the other value is kept.
     */
    public void insertOrUpdateTextResource(String id, String collection, String title, String note, String kind) {
        TextResource resource = getTextResourceById(id);
        if (resource == null) {
            resource = new TextResource(id, collection);
        }
        if ("title".equals(kind)) {
            resource.setTitle(title);
        } else {
            resource.setText1(note);
        }
        saveDoc(id, KIND_TEXT, 0, resource, null);
    }

    public ObjectEstimation getObjectEstimation(String objectId) {
        return getDoc(KIND_ESTIMATION + "_" + objectId, ObjectEstimation.class);
    }

    public void saveObjectEstimation(ObjectEstimation estimation) {
        saveDoc(KIND_ESTIMATION + "_" + estimation.getObjectId(), KIND_ESTIMATION, 0, estimation, null);
    }

    /**
     * Stores the offer with the photo of its invoice.
     */
    public void saveInvoice(SpecialOffer offer, byte[] image) {
        saveDoc(KIND_INVOICE + "_" + getNewId(), KIND_INVOICE, getDateInUTC(new Date().getTime()), offer, image);
    }

    // ---- upload

    public static DataBox getDataBox(Object object) {
        ObjRq request = new ObjRq();
        request.setCmd(ObjRq.CMD.push);
        ObjBox box = new ObjBox();
        box.setCmd(ObjRq.CMD.push);
        box.setType(object.getClass().getSimpleName());
        box.setId(ObjBox.getIdAsStr(object));
        box.setStatus(ObjBox.objst_new);
        ObjBox.setObject(box, object);
        DataBox dataBox = new DataBox();
        dataBox.setObjRequest(request);
        List<ObjBox> objects = new ArrayList<ObjBox>();
        objects.add(box);
        dataBox.setObjects(objects);
        dataBox.setStamp(new Date().getTime());
        return dataBox;
    }

    private static TransferFile transferFile(String key, byte[] data, int length) {
        TransferFile file = new TransferFile();
        file.setId(key);
        file.setName(key);
        file.setData(length == data.length ? data : java.util.Arrays.copyOf(data, length));
        return file;
    }

    public static ImageFile makeImageFile(String key, byte[] data, int length) {
        ImageFile image = new ImageFile();
        image.setId(key);
        Map<FileTarget, TransferFile> files = new HashMap<FileTarget, TransferFile>();
        files.put(FileTarget.tablet, transferFile(key, data, length));
        image.setFiles(files);
        return image;
    }

    public static AudioFile makeAudioFile(String key, byte[] data, int length) {
        AudioFile audio = new AudioFile();
        audio.setId(key);
        Map<FileTarget, TransferFile> files = new HashMap<FileTarget, TransferFile>();
        files.put(FileTarget.original, transferFile(key, data, length));
        audio.setFiles(files);
        return audio;
    }

    public static VideoFile makeVideoFile(String key, byte[] data, int length) {
        VideoFile video = new VideoFile();
        video.setId(key);
        Map<FileTarget, TransferFile> files = new HashMap<FileTarget, TransferFile>();
        files.put(FileTarget.original, transferFile(key, data, length));
        video.setFiles(files);
        return video;
    }

    /**
     * Sends the comments of every day not yet synced, one SendCommentsTask per day: a push for
     * each kept comment, a delete for each comment the user deleted.
     */
    public void tryOneShotPushPullViaRest() {
        CommentDB commentDB = CommentDB.getInstance();
        for (String headerKey : commentDB.getHeaderKeys("false")) {
            List<Comment> comments = commentDB.getAllCommentsForHeader(headerKey);
            Map<String, DataBox> dataBoxes = new LinkedHashMap<String, DataBox>();
            for (Comment comment : comments) {
                com.cyrotia.model.Comment remote = new com.cyrotia.model.Comment();
                remote.setId(comment.getId());
                remote.setDate(comment.getDate());
                remote.setTitle(comment.getTitle());
                if (comment.getLocation() != null) {
                    remote.setLocation(new Location(comment.getLocation().getLat(), comment.getLocation().getLng()));
                }
                if (comment.getMimeType() != null) {
                    remote.setType(com.cyrotia.model.Comment.TYPE.valueOf(comment.getMimeType().name().toLowerCase(Locale.ROOT)));
                } else {
                    remote.setType(com.cyrotia.model.Comment.TYPE.text);
                }
                DataBox dataBox = getDataBox(remote);
                dataBox.getObjects().get(0).setComment(remote);
                if (comment.isDeletedByUser()) {
                    dataBox.getObjRequest().setCmd(ObjRq.CMD.del);
                    dataBox.getObjects().get(0).setCmd(ObjRq.CMD.del);
                }
                dataBoxes.put(comment.getId(), dataBox);
            }
            if (!dataBoxes.isEmpty()) {
                new SendCommentsTask(dataBoxes, headerKey, comments.size(), true).execute();
            }
        }
    }
}
