/*
 * Loads 3D models found in a folder, each paired with a JSON .info sidecar, and places them on the
 * map. The constructor reads each sidecar and queues the model file in a libGDX AssetManager. It
 * also adds a tile-loader hook that drops map elements matched by a model's "skip" rules. While
 * loading is set, each map event advances the AssetManager. Once every model is fetched, one
 * SharedModel per model is positioned from its lat/lon and added to the renderer's instances.
 */
package com.cyrotia.audioguide.vtm;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Matrix4;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.oscim.core.MapElement;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tile;
import org.oscim.event.Event;
import org.oscim.layers.Layer;
import org.oscim.layers.tile.MapTile;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.map.Map;
import org.oscim.renderer.bucket.RenderBuckets;

public class GdxModelLayer extends Layer implements Map.UpdateListener {

    private static final String TAG = "GdxModelLayer";
    private final VectorTileLayer mTileLayer;
    private GdxModelRenderer modelRenderer;
    private String loadFolder = null;

    /**
     * Keyed by model name, which is the file name without its five-character extension. It is
     * filled only by loadModels and read by the hook, doneLoading and onMapEvent.
     */
    java.util.Map<String, ModelDataPack> mModelsData = new HashMap<>();
    AssetManager assets;

    /**
     * Stays true until doneLoading has fetched every model. Instances are added in the same
     * onMapEvent call that clears it, so after that the event handler does nothing.
     */
    boolean loading;

    public GdxModelLayer(Map map, VectorTileLayer tileLayer, String loadFolder) {
        super(map);
        this.loadFolder = loadFolder;
        assets = new AssetManager();
        loadModels(loadFolder, assets);
        tileLayer.addHook(new VectorTileLayer.TileLoaderProcessHook() {
            @Override
            public void complete(MapTile tile, boolean success) {

            }

            /**
             * Skips an element whose tags match every "skip" entry of a model's info.
             */
            @Override
            public boolean process(MapTile tile, RenderBuckets buckets, MapElement element) {
                // An element is skipped when, for any one model, every entry of that model's skip
                // list matches. Entries are ANDed within a model and models are ORed. Example:
                // skip [{tag:building,val:church*}] drops an element tagged building=Church_old.
                for (String k : mModelsData.keySet()) {
                    ModelDataPack mp = mModelsData.get(k);

                    if (mp.tmap != null) {
                        if (mp.tmap.containsKey("skip")) {
                            ArrayList<Object> atm = (ArrayList<Object>) mp.tmap.get("skip");
                            if (atm != null && atm.size() > 0) {
                                int sc = 0;
                                for (Object o : atm) {
                                    LinkedTreeMap<String, String> ctm = (LinkedTreeMap<String, String>) o;
                                    String tag = ctm.get("tag");
                                    String val = ctm.get("val");
                                    String ev = element.tags.getValue(tag);
                                    // A missing tag leaves sc below the list size, so this model
                                    // does not skip the element.
                                    if (ev != null) {
                                        if (val.endsWith("*")) {
                                            // The trailing star turns the value into a
                                            // case-insensitive prefix. Only the local copy
                                            // changes, not the stored map.
                                            val = val.substring(0, val.length() - 1);
                                            if (ev.toLowerCase().startsWith(val.toLowerCase())) {
                                                sc++;
                                            }
                                        } else {
                                            if (ev.equalsIgnoreCase(val)) {
                                                sc++;
                                            }
                                        }
                                    }
                                }
                                if (sc == atm.size()) {
                                    // do not process
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
        mTileLayer = tileLayer;

        modelRenderer = new GdxModelRenderer(mMap);
        // Hands the renderer to the Layer base class through its mRenderer field.
        mRenderer = modelRenderer;
        loading = true;
    }

    private void log(String log) {
    }

    /**
     * Fetches each model not yet fetched from the AssetManager. A failure is printed and the model
     * is left null, to be retried on a later call. loading is cleared only when every entry holds
     * a model, e.g. 3 of 3.
     */
    private void doneLoading() {
        log("doneLoading " + loading);
        int loadedCount = 0;
        for (String k : mModelsData.keySet()) {
            ModelDataPack mp = mModelsData.get(k);
            if (mp.model == null) {
                try {
                    mp.model = assets.get(mp.path, Model.class);
                    for (int i = 0; i < mp.model.nodes.size; i++) {
                        log("model  :: " + mp.model.nodes.get(i).scale);
                    }
                    log("model  :: " + k);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
            loadedCount++;
        }
        if (mModelsData.size() == loadedCount) {
            loading = false;
        }
    }

    /**
     * If the folder is not a directory, mModelsData stays empty. onMapEvent then clears loading
     * once the AssetManager reports done, but adds no instances.
     */
    private void loadModels(String loadFolder, AssetManager assets) {
        File mf = new File(loadFolder);
        if (!mf.isDirectory()) return;

        Gson gson = new Gson();

        for (String file : mf.list()) {
            if (file.endsWith(".g3dj") || file.endsWith(".g3db")) {
                // Strips the five-character extension, so church.g3db gives the name church. The
                // sidecar is the full file name plus .info, e.g. church.g3db.info.
                String name = file.substring(0, file.length() - 5);
                ModelDataPack mp = new ModelDataPack();
                mp.name = name;
                File mof = new File(mf, file);
                // Backslashes become forward slashes, so the same string serves as the
                // AssetManager key both in load here and in get in doneLoading.
                mp.path = mof.getAbsolutePath().replace('\\', '/');
                JsonReader in = null;
                try {
                    in = new JsonReader(new FileReader(new File(mf, file + ".info")));
                    mp.tmap = (LinkedTreeMap) gson.fromJson(in, Object.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing or unreadable .info file skips the model entirely: it is neither
                    // recorded nor queued.
                    continue;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // A .g3dj and a .g3db with the same base name share a key, so the later one
                // replaces the earlier entry, though both are queued.
                mModelsData.put(mp.name, mp);
                assets.load(mp.path, Model.class);
                log("load model: " + file + " : " + mp.path);
            }
        }
    }

    @Override
    public void onMapEvent(Event e, MapPosition mapPosition) {
        if (loading) {
            // update() advances the queued loads and returns true once the queue is finished; only
            // then is doneLoading tried.
            if (assets.update()) {
                doneLoading();
            }
            if (mModelsData.size() > 0 && !loading) {
                for (String k : mModelsData.keySet()) {
                    ModelDataPack mp = mModelsData.get(k);
                    SharedModel sm = new SharedModel(mp.model);
                    // lat and lon are read through toString, so both JSON numbers and numeric
                    // strings parse.
                    double lat = Double.parseDouble(mp.tmap.get("lat").toString());
                    double lon = Double.parseDouble(mp.tmap.get("lon").toString());
                    double y = MercatorProjection.latitudeToY(lat);
                    double x = MercatorProjection.longitudeToX(lon);

                    // Scale grows with zoom: at zoom 16 it is 65536 / 490000, about 0.134, and it
                    // halves for each zoom level down.
                    float s = (1 << mapPosition.getZoomLevel()) / 490000f;
                    // The translation is the model's Mercator offset from the map centre,
                    // converted to pixels by the world size Tile.SIZE << zoom. It is fixed from
                    // the map position at the moment loading ends.
                    sm.transform.setToTranslationAndScaling(
                            (float) ((x - mapPosition.x) * (Tile.SIZE << mapPosition.getZoomLevel())),
                            (float) ((y - mapPosition.y) * (Tile.SIZE << mapPosition.getZoomLevel())),
                            0,
                            s, s, s);
                    modelRenderer.instances.add(sm);
                }
            }
        }
    }

    /**
     * Per-model record. path is the AssetManager key, and tmap is the parsed .info JSON with lat,
     * lon and an optional skip list. model stays null until doneLoading fetches it.
     */
    public class ModelDataPack {
        public Model model;
        public String name;
        public String path;
        public LinkedTreeMap tmap;
    }

}
