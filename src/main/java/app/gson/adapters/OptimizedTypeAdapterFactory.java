/*
 * Supplies Gson with adapters for a fixed set of model classes, chosen by the exact class of each
 * requested type. Gson calls create whenever it needs an adapter that this factory might supply.
 * create compares the raw class of the requested type against each listed class in turn. On a
 * match it builds a new adapter from the requesting Gson and the two static helpers that every
 * adapter here shares. Any other type gets null, which tells Gson to ask its remaining factories,
 * and since no per-call state is kept, calls may come in any order.
 */
package app.gson.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.cyrotia.adapter.ConditionTypeAdapter;
import com.cyrotia.adapter.Condition;
import com.cyrotia.audioguide.data.favorites.OptimizedFavoritesContainerTypeAdapter;
import com.cyrotia.audioguide.data.hotels.OptimizedServiceDataTypeAdapter;
import com.cyrotia.audioguide.data.places.OptimizedCitiesContainerTypeAdapter;
import com.cyrotia.audioguide.data.places.OptimizedCityTypeAdapter;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.data.sqllite.OptimizedHotelDAOTypeAdapter;
import com.cyrotia.audioguide.json.AdsBannerContentDocWrapper;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.OptimizedAdsBannerContentDocWrapperTypeAdapter;
import com.cyrotia.audioguide.json.OptimizedAdsSettingsTypeAdapter;
import com.cyrotia.audioguide.json.OptimizedHotelInfoDocWrapperTypeAdapter;
import com.cyrotia.audioguide.json.OptimizedJsonDocTypeAdapter;
import com.cyrotia.audioguide.json.OptimizedMapAreaDocWrapperTypeAdapter;
import com.cyrotia.audioguide.json.OptimizedNodeDocWrapperTypeAdapter;
import com.cyrotia.audioguide.json.OptimizedPoiDocWrapperTypeAdapter;
import com.cyrotia.audioguide.json.OptimizedRouteDocWrapperTypeAdapter;
import com.cyrotia.audioguide.json.OptimizedWaypointDocWrapperTypeAdapter;
import com.cyrotia.audioguide.model.ImageSet;
import com.cyrotia.audioguide.ui.components.hotels.HotelInfoTypeAdapter;
import com.cyrotia.audioguide.vtm.mvt.OptimizedOverzoomDescriptorBoxTypeAdapter;
import com.cyrotia.audioguide.vtm.mvt.OptimizedOverzoomDescriptorTypeAdapter;
import com.cyrotia.audioguide.vtm.mvt.OptimizedOverzoomDescriptorsTypeAdapter;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.OptimizedAnyFileTypeAdapter;
import com.cyrotia.model.OptimizedAttFileTypeAdapter;
import com.cyrotia.model.OptimizedAttachment$ATYPETypeAdapter;
import com.cyrotia.model.OptimizedAttachmentTypeAdapter;
import com.cyrotia.model.OptimizedAudioFileTypeAdapter;
import com.cyrotia.model.OptimizedDataBoxTypeAdapter;
import com.cyrotia.model.OptimizedFileStatusTypeAdapter;
import com.cyrotia.model.OptimizedFileTargetTypeAdapter;
import com.cyrotia.model.OptimizedImageFileTypeAdapter;
import com.cyrotia.model.OptimizedMetaTypeAdapter;
import com.cyrotia.model.OptimizedObjCmdTypeAdapter;
import com.cyrotia.model.OptimizedObjGr$GROUPTypeAdapter;
import com.cyrotia.model.OptimizedObjGrTypeAdapter;
import com.cyrotia.model.OptimizedObjRq$CMDTypeAdapter;
import com.cyrotia.model.OptimizedObjRqTypeAdapter;
import com.cyrotia.model.OptimizedPStatus$STATUSTypeAdapter;
import com.cyrotia.model.OptimizedStructureNode$LVIEW_TYPETypeAdapter;
import com.cyrotia.model.OptimizedStructureNode$NODE_SUBTYPETypeAdapter;
import com.cyrotia.model.OptimizedStructureNode$NODE_TYPETypeAdapter;
import com.cyrotia.model.OptimizedStructureNode$OWNER_TYPETypeAdapter;
import com.cyrotia.model.OptimizedStructureNodeTypeAdapter;
import com.cyrotia.model.OptimizedSyncStatusTypeAdapter;
import com.cyrotia.model.OptimizedTransferFile$OWNER_TYPETypeAdapter;
import com.cyrotia.model.OptimizedTransferFileTypeAdapter;
import com.cyrotia.model.OptimizedVideoFileTypeAdapter;
import com.cyrotia.model.PStatus;
import com.cyrotia.model.SyncStatus;
import com.cyrotia.model.ads.ACTTYPE;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.model.ads.OptimizedACTTYPETypeAdapter;
import com.cyrotia.model.ads.OptimizedAdsActionTypeAdapter;
import com.cyrotia.model.data.OptimizedRcondOperationsTypeAdapter;
import com.cyrotia.model.data.OptimizedRcondTypeAdapter;
import com.cyrotia.model.data.OptimizedRlistTypeAdapter;
import com.cyrotia.model.data.OptimizedRorderOrderTypeAdapter;
import com.cyrotia.model.data.OptimizedRorderTypeAdapter;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.mtg.model.hotel.OptimizedHotelInfoTypeAdapter;
import com.cyrotia.mtg.model.hotel.OptimizedLinkTypeAdapter;
import com.cyrotia.mtg.model.hotel.OptimizedNodeTypeAdapter;
import com.cyrotia.mtg.model.hotel.OptimizedQuestionAnswerTypeAdapter;
import com.cyrotia.mtg.model.hotel.OptimizedQuestionItemTypeAdapter;
import com.cyrotia.mtg.model.hotel.OptimizedQuestionTypeAdapter;
import com.cyrotia.mtg.model.json.AdsNodeTagIndexDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.OptimizedAdsBannerContentDoc$BannerLanguagesTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedAdsBannerContentDoc$LandingPageTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedAdsBannerContentDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedAdsNodeTagIndexDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedDbMetaDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedDestinationInfoDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedHotelInfoDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedMapClusterListDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedMapPropertyDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedMediaDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedNodeDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedNodeIndexDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedPoiDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedPoiTagIndexDocTypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedRouteDoc2TypeAdapter;
import com.cyrotia.mtg.model.json.OptimizedWaypointDoc2TypeAdapter;
import com.cyrotia.mtg.model.misc.OptimizedAdsNodeTagIndexTypeAdapter;
import com.cyrotia.mtg.model.misc.OptimizedDownloadPartnerInfoTypeAdapter;
import com.cyrotia.mtg.model.misc.OptimizedLanguageTypeAdapter;
import com.cyrotia.mtg.model.misc.OptimizedLocationTypeAdapter;
import com.cyrotia.mtg.model.misc.OptimizedNamedListTypeAdapter;
import com.cyrotia.mtg.model.misc.OptimizedNodeIndexTypeAdapter;
import com.cyrotia.mtg.model.misc.OptimizedPoiTagIndexTypeAdapter;
import com.cyrotia.mtg.model.misc.OptimizedPoiViewTypeTypeAdapter;
import com.cyrotia.mtg.model.misc.OptimizedQRCodeDataTypeAdapter;
import com.cyrotia.mtg.model.misc.OptimizedRegionLocationTypeAdapter;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.OptimizedBoundingBoxTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedDirectionsLegTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedDirectionsStepTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedDistanceTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedDurationTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedHtmlInstructionsTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedLatLngTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMapAreaTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMapCluster$TYPETypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMapClusterTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMeteoDaysDataTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMeteoHoursDataTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMeteoMetaDataTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMeteoTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMeteoUnitsTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedPoiTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedRouteStopTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedRouteTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedWaypointTypeAdapter;
import com.cyrotia.mtg.model.mobile.contact.OptimizedContact$PRN_TYPETypeAdapter;
import com.cyrotia.mtg.model.mobile.contact.OptimizedContactTypeAdapter;
import com.cyrotia.mtg.model.mobile.contact.OptimizedFrmParam$PTYPETypeAdapter;
import com.cyrotia.mtg.model.mobile.contact.OptimizedFrmParamTypeAdapter;
import com.cyrotia.mtg.model.mobile.contact.OptimizedPhoneTypeAdapter;
import com.cyrotia.mtg.model.mobile.contact.OptimizedPhoneTypeTypeAdapter;
import com.cyrotia.mtg.model.mobile.contact.OptimizedWifi$CONFTYPETypeAdapter;
import com.cyrotia.mtg.model.mobile.contact.OptimizedWifi$CONNINETTypeAdapter;
import com.cyrotia.mtg.model.mobile.contact.OptimizedWifi$CONNWIFITypeAdapter;
import com.cyrotia.mtg.model.mobile.contact.OptimizedWifiTypeAdapter;
import com.cyrotia.mtg.model.mobile.favorites.OptimizedPointTypeAdapter;
import com.cyrotia.mtg.model.mobile.favorites.OptimizedRouteWayPointTypeAdapter;
import com.cyrotia.mtg.model.mobile.favorites.OptimizedUserRouteTypeAdapter;
import com.cyrotia.mtg.model.mobile.geometry.OptimizedCircleAreaTypeAdapter;
import com.cyrotia.mtg.model.mobile.geometry.OptimizedPolygonAreaTypeAdapter;

/**
 * The class is final and has only static fields, so every instance hands out adapters built on the
 * same two helper objects. It has no effect until it is registered with a Gson builder; from then
 * on, each Gson built from that builder consults it.
 */
public final class OptimizedTypeAdapterFactory implements TypeAdapterFactory {

	/**
	 * Created once, when the class is initialized, and passed to every adapter this factory
	 * builds, across every factory instance and every Gson that uses one. Whatever state it holds
	 * is therefore shared by all of those adapters at once.
	 */
	private static final ChatRoom converter = new ChatRoom();
	/**
	 * Built once, like the field above, and passed beside it as the third constructor argument of
	 * every adapter. No adapter gets its own instance, so replacing this object changes the
	 * behavior of all of them together.
	 */
	private static final ExclusionHelper typeMapper = new ExclusionHelper();
	
	/**
	 * Builds a fresh adapter each time a listed class matches. Gson caches the adapter it obtains
	 * for a type token, so for one Gson this normally runs once per type rather than once per
	 * value. The cast to TypeAdapter<T> is unchecked because the compiler cannot tie T to the
	 * adapter's own type parameter. It holds only while each branch builds the adapter meant for
	 * the class it has just tested. A mismatched pair is not caught here and would show up only
	 * when the wrong kind of object is read or written.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// Every test compares against a different class, so at most one can match. Their order
		// changes nothing but lookup time. A type that is not listed runs through all 128 tests
		// before reaching the null at the end.
		if (type.getRawType() == com.cyrotia.audioguide.model.AGPoi.class) {
			// getRawType drops any type arguments, and == needs the very same Class object. A
			// subclass of AGPoi, or of any class tested below, therefore matches no branch and
			// falls through to null, where other factories take over.
			return (TypeAdapter<T>) new com.cyrotia.audioguide.model.AGPoiTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.ObjCmd.class) {
			return (TypeAdapter<T>) new OptimizedObjCmdTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.geometry.Point2.class) {
			// The class-to-adapter pairing is set only by this branch, because the adapter name,
			// PointAdapter, does not follow the class name Point2. Check the tested class, not the
			// adapter name, before editing a branch.
			return (TypeAdapter<T>) new com.cyrotia.audioguide.geometry.PointAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.StructureNode.OWNER_TYPE.class) {
			// A nested type is a Class object separate from its enclosing class.
			// StructureNode.OWNER_TYPE therefore needs this test of its own, and the StructureNode
			// test 19 comparisons later does not cover it. Without this branch, OWNER_TYPE would
			// go to whatever factory Gson tries next.
			return (TypeAdapter<T>) new OptimizedStructureNode$OWNER_TYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.MapClusterListDoc.class) {
			// Three map-cluster classes are matched separately: this list document, MapCluster,
			// and its nested TYPE just below. Because matching is by exact class, each one needs
			// its own branch.
			return (TypeAdapter<T>) new OptimizedMapClusterListDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.MediaDoc.class) {
			return (TypeAdapter<T>) new OptimizedMediaDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.MapCluster.TYPE.class) {
			return (TypeAdapter<T>) new OptimizedMapCluster$TYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.Duration.class) {
			return (TypeAdapter<T>) new OptimizedDurationTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.misc.RegionLocation.class) {
			return (TypeAdapter<T>) new OptimizedRegionLocationTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.favorites.Point.class) {
			// favorites.Point is written with its full package, so it cannot be confused with
			// another class of the same simple name. The geometry class tested earlier is Point2,
			// a different class with a different adapter.
			return (TypeAdapter<T>) new OptimizedPointTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.data.Rorder.ORDER.class) {
			// Rorder.ORDER is tested 51 comparisons before Rorder itself. Since the two are
			// distinct classes, that order has no effect on which adapter either one gets.
			return (TypeAdapter<T>) new OptimizedRorderOrderTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.json.AdsSettings.class) {
			return (TypeAdapter<T>) new OptimizedAdsSettingsTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.DirectionsLeg.class) {
			return (TypeAdapter<T>) new OptimizedDirectionsLegTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.MeteoDaysData.class) {
			return (TypeAdapter<T>) new OptimizedMeteoDaysDataTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.VideoFile.class) {
			return (TypeAdapter<T>) new OptimizedVideoFileTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.contact.Contact.class) {
			// Contact and its nested PRN_TYPE, tested farther down, are separate classes. Each
			// needs its own branch, and dropping either sends only that one class to Gson's other
			// factories.
			return (TypeAdapter<T>) new OptimizedContactTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.AnyFile.class) {
			return (TypeAdapter<T>) new OptimizedAnyFileTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.LatLng.class) {
			return (TypeAdapter<T>) new OptimizedLatLngTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.Attachment.ATYPE.class) {
			// Attachment.ATYPE is tested here, and Attachment itself 50 comparisons later. As with
			// the other nested types, neither branch covers the other.
			return (TypeAdapter<T>) new OptimizedAttachment$ATYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.DestinationInfoDoc.class) {
			return (TypeAdapter<T>) new OptimizedDestinationInfoDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.ObjRq.class) {
			// ObjRq is the outer class, and ObjRq.CMD, near the end, is handled by a separate
			// adapter. The short name ObjRq in that later branch refers to this same imported
			// class.
			return (TypeAdapter<T>) new OptimizedObjRqTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.contact.Wifi.class) {
			// Wifi has three nested classes, CONNINET, CONFTYPE and CONNWIFI, and each has its own
			// branch below. A further nested type of Wifi would need a branch of its own, because
			// this test does not reach it.
			return (TypeAdapter<T>) new OptimizedWifiTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.StructureNode.class) {
			return (TypeAdapter<T>) new OptimizedStructureNodeTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.DataBox.class) {
			return (TypeAdapter<T>) new OptimizedDataBoxTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.contact.Wifi.CONNINET.class) {
			return (TypeAdapter<T>) new OptimizedWifi$CONNINETTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.geometry.PolygonArea.class) {
			return (TypeAdapter<T>) new OptimizedPolygonAreaTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == MapArea.class) {
			// The short name MapArea comes from the mobile package import. MapAreaDocWrapper,
			// tested later, is a different class with its own adapter.
			return (TypeAdapter<T>) new OptimizedMapAreaTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.TransferFile.OWNER_TYPE.class) {
			// TransferFile.OWNER_TYPE shares its simple name with StructureNode.OWNER_TYPE, but
			// the two are distinct classes with distinct adapters. Each is written with its
			// enclosing class so the tests stay apart.
			return (TypeAdapter<T>) new OptimizedTransferFile$OWNER_TYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.PoiTagIndexDoc.class) {
			return (TypeAdapter<T>) new OptimizedPoiTagIndexDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.MeteoHoursData.class) {
			return (TypeAdapter<T>) new OptimizedMeteoHoursDataTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == AdsAction.class) {
			// AdsAction and the imported ACTTYPE, tested further down, are matched independently,
			// each to its own adapter.
			return (TypeAdapter<T>) new OptimizedAdsActionTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.hotel.HotelInfo.class) {
			// mtg.model.hotel.HotelInfo is served by OptimizedHotelInfoTypeAdapter, while
			// ui.components.hotels.HotelInfo2, further down, is served by HotelInfoTypeAdapter.
			// The adapter names do not line up with the class names, so go by the tested class
			// when changing either branch.
			return (TypeAdapter<T>) new OptimizedHotelInfoTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.DirectionsStep.class) {
			return (TypeAdapter<T>) new OptimizedDirectionsStepTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.adapter.Condition.class) {
			// Condition and its nested ConnectionType are both covered, but by adapters with
			// unrelated names: ConditionTypeAdapter here and NetworkTypeAdapter for
			// ConnectionType.
			return (TypeAdapter<T>) new ConditionTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.RouteDoc2.class) {
			// RouteDoc2, RouteDocWrapper, Route and UserRoute are four separate classes, each with
			// its own branch and adapter. A change to one route form's adapter leaves the other
			// three as they are.
			return (TypeAdapter<T>) new OptimizedRouteDoc2TypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.misc.AdsNodeTagIndex.class) {
			return (TypeAdapter<T>) new OptimizedAdsNodeTagIndexTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.Meta.class) {
			return (TypeAdapter<T>) new OptimizedMetaTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == NodeDoc.class) {
			// NodeDoc, NodeDocWrapper (the last test), hotel.Node and NodeIndex are all distinct.
			// A request for one never reaches another's adapter through this method.
			return (TypeAdapter<T>) new OptimizedNodeDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.MeteoUnits.class) {
			return (TypeAdapter<T>) new OptimizedMeteoUnitsTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.json.MapAreaDocWrapper.class) {
			return (TypeAdapter<T>) new OptimizedMapAreaDocWrapperTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.MapCluster.class) {
			return (TypeAdapter<T>) new OptimizedMapClusterTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.DbMetaDoc.class) {
			return (TypeAdapter<T>) new OptimizedDbMetaDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.misc.NodeIndex.class) {
			// NodeIndex and NodeIndexDoc, tested near the end, are separate classes with separate
			// adapters, so neither branch stands in for the other.
			return (TypeAdapter<T>) new OptimizedNodeIndexTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.contact.FrmParam.PTYPE.class) {
			return (TypeAdapter<T>) new OptimizedFrmParam$PTYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == ACTTYPE.class) {
			return (TypeAdapter<T>) new OptimizedACTTYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.contact.Contact.PRN_TYPE.class) {
			return (TypeAdapter<T>) new OptimizedContact$PRN_TYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.contact.PhoneType.class) {
			return (TypeAdapter<T>) new OptimizedPhoneTypeTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.Poi.class) {
			// mobile.Poi, PoiDoc, PoiDocWrapper and AGPoi, the first test, each have their own
			// branch. Exact matching keeps any one of them from picking up another's adapter.
			return (TypeAdapter<T>) new OptimizedPoiTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.data.places.CitiesContainer.class) {
			return (TypeAdapter<T>) new OptimizedCitiesContainerTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.contact.FrmParam.class) {
			return (TypeAdapter<T>) new OptimizedFrmParamTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.TransferFile.class) {
			return (TypeAdapter<T>) new OptimizedTransferFileTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.vtm.mvt.OverzoomDescriptorBox.class) {
			return (TypeAdapter<T>) new OptimizedOverzoomDescriptorBoxTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == Rcond.OPERATIONS.class) {
			// Rcond.OPERATIONS is tested 6 comparisons before Rcond. Both branches are needed,
			// because the nested class is not reached by the Rcond test.
			return (TypeAdapter<T>) new OptimizedRcondOperationsTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.ObjGr.class) {
			return (TypeAdapter<T>) new OptimizedObjGrTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.AudioFile.class) {
			return (TypeAdapter<T>) new OptimizedAudioFileTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.data.places.City.class) {
			// City and CitiesContainer, tested earlier, are matched separately. A request for City
			// is the 56th comparison, after 55 failed ones.
			return (TypeAdapter<T>) new OptimizedCityTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.AdsBannerContentDoc.LandingPage.class) {
			return (TypeAdapter<T>) new OptimizedAdsBannerContentDoc$LandingPageTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == Condition.ConnectionType.class) {
			// ConnectionType is written through the import of Condition, so this branch depends on
			// that import resolving to the same Condition class as the full name used earlier.
			return (TypeAdapter<T>) new com.cyrotia.adapter.NetworkTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == Rcond.class) {
			return (TypeAdapter<T>) new OptimizedRcondTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.Waypoint.class) {
			return (TypeAdapter<T>) new OptimizedWaypointTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.contact.Wifi.CONFTYPE.class) {
			return (TypeAdapter<T>) new OptimizedWifi$CONFTYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.data.Rorder.class) {
			return (TypeAdapter<T>) new OptimizedRorderTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == HotelDAO.class) {
			// HotelDAO comes from the sqllite package import. The class name alone decides the
			// match, whatever data the class holds.
			return (TypeAdapter<T>) new OptimizedHotelDAOTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == ImageSet.class) {
			// ImageSet and ImageFile, tested later, are separate classes. ImageSet is served by
			// ImageSetTypeAdapter, which lives outside the usual naming of the other adapters.
			return (TypeAdapter<T>) new com.cyrotia.audioguide.model.ImageSetTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.MapPropertyDoc.class) {
			return (TypeAdapter<T>) new OptimizedMapPropertyDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.FileTarget.class) {
			return (TypeAdapter<T>) new OptimizedFileTargetTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.misc.PoiTagIndex.class) {
			return (TypeAdapter<T>) new OptimizedPoiTagIndexTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.ui.components.hotels.HotelInfo2.class) {
			// HotelInfo2 gets HotelInfoTypeAdapter, not the similarly named adapter used for
			// mtg.model.hotel.HotelInfo above.
			return (TypeAdapter<T>) new HotelInfoTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.Attachment.class) {
			return (TypeAdapter<T>) new OptimizedAttachmentTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.AdsBannerContentDoc.class) {
			// AdsBannerContentDoc has two nested classes, LandingPage and BannerLanguages, and the
			// outside class AdsBannerContentDocWrapper is related to it. Each of the four has a
			// branch of its own.
			return (TypeAdapter<T>) new OptimizedAdsBannerContentDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.hotel.QuestionItem.class) {
			return (TypeAdapter<T>) new OptimizedQuestionItemTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.geometry.CircleArea.class) {
			return (TypeAdapter<T>) new OptimizedCircleAreaTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.StructureNode.NODE_SUBTYPE.class) {
			return (TypeAdapter<T>) new OptimizedStructureNode$NODE_SUBTYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == AdsNodeTagIndexDoc.class) {
			// AdsNodeTagIndexDoc and AdsNodeTagIndex, tested earlier, are distinct classes. So are
			// PoiTagIndexDoc and PoiTagIndex, each pair with separate adapters.
			return (TypeAdapter<T>) new OptimizedAdsNodeTagIndexDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.misc.Language.class) {
			return (TypeAdapter<T>) new OptimizedLanguageTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.misc.Location.class) {
			return (TypeAdapter<T>) new OptimizedLocationTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.MeteoMetaData.class) {
			return (TypeAdapter<T>) new OptimizedMeteoMetaDataTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.Distance.class) {
			return (TypeAdapter<T>) new OptimizedDistanceTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == AdsBannerContentDocWrapper.class) {
			return (TypeAdapter<T>) new OptimizedAdsBannerContentDocWrapperTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == SyncStatus.class) {
			// SyncStatus, FileStatus and PStatus.STATUS are three separate classes. PStatus itself
			// has no branch, so a request for PStatus returns null here.
			return (TypeAdapter<T>) new OptimizedSyncStatusTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.StructureNode.LVIEW_TYPE.class) {
			return (TypeAdapter<T>) new OptimizedStructureNode$LVIEW_TYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.hotel.Node.class) {
			return (TypeAdapter<T>) new OptimizedNodeTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.AdsBannerContentDoc.BannerLanguages.class) {
			return (TypeAdapter<T>) new OptimizedAdsBannerContentDoc$BannerLanguagesTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.BoundingBox.class) {
			// mtg.model.mobile.BoundingBox gets OptimizedBoundingBoxTypeAdapter. The geometry
			// class tested just after is BoundingBox2, a different class served by
			// RectangleAdapter.
			return (TypeAdapter<T>) new OptimizedBoundingBoxTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.misc.NamedList.class) {
			return (TypeAdapter<T>) new OptimizedNamedListTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.geometry.BoundingBox2.class) {
			return (TypeAdapter<T>) new com.cyrotia.audioguide.geometry.RectangleAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.hotel.Link.class) {
			return (TypeAdapter<T>) new OptimizedLinkTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == ObjRq.CMD.class) {
			// ObjRq.CMD is the 88th test, matched independently of the ObjRq branch earlier.
			return (TypeAdapter<T>) new OptimizedObjRq$CMDTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.StructureNode.NODE_TYPE.class) {
			return (TypeAdapter<T>) new OptimizedStructureNode$NODE_TYPETypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.contact.Wifi.CONNWIFI.class) {
			return (TypeAdapter<T>) new OptimizedWifi$CONNWIFITypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.favorites.UserRoute.class) {
			return (TypeAdapter<T>) new OptimizedUserRouteTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.FileStatus.class) {
			return (TypeAdapter<T>) new OptimizedFileStatusTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.vtm.mvt.OverzoomDescriptors.class) {
			// OverzoomDescriptors, OverzoomDescriptor and OverzoomDescriptorBox are three classes
			// with three adapters. Requesting one never yields another's adapter.
			return (TypeAdapter<T>) new OptimizedOverzoomDescriptorsTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.vtm.mvt.OverzoomDescriptor.class) {
			return (TypeAdapter<T>) new OptimizedOverzoomDescriptorTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.HotelInfoDoc.class) {
			return (TypeAdapter<T>) new OptimizedHotelInfoDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.misc.PoiViewType.class) {
			return (TypeAdapter<T>) new OptimizedPoiViewTypeTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.contact.Phone.class) {
			return (TypeAdapter<T>) new OptimizedPhoneTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.model.LocatedBase.class) {
			// LocatedBase matches only when it is requested as itself. A class that extends it
			// keeps its own Class object and so does not reach this branch.
			return (TypeAdapter<T>) new com.cyrotia.audioguide.model.LocatedBaseTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.hotel.Question.class) {
			return (TypeAdapter<T>) new OptimizedQuestionTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.json.HotelInfoDocWrapper.class) {
			return (TypeAdapter<T>) new OptimizedHotelInfoDocWrapperTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == JsonDoc.class) {
			// JsonDoc is matched by exact class like every other entry. A class deriving from it
			// would need its own branch here or fall through to null.
			return (TypeAdapter<T>) new OptimizedJsonDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.json.RouteDocWrapper.class) {
			return (TypeAdapter<T>) new OptimizedRouteDocWrapperTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.ImageFile.class) {
			return (TypeAdapter<T>) new OptimizedImageFileTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.data.hotels.ServiceData.class) {
			return (TypeAdapter<T>) new OptimizedServiceDataTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.geometry.Circle.class) {
			// geometry.Circle is served by CircleAdapter, while geometry.CircleArea, tested
			// earlier, is served by OptimizedCircleAreaTypeAdapter. The similar names belong to
			// unrelated branches.
			return (TypeAdapter<T>) new com.cyrotia.audioguide.geometry.CircleAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.adapter.FormRequest.HttpMethod.class) {
			// Only nested classes of FormRequest, HttpMethod here and FormAction below, are
			// tested. FormRequest itself has no branch, so it gets null.
			return (TypeAdapter<T>) new com.cyrotia.adapter.HttpMethodAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.favorites.RouteWayPoint.class) {
			return (TypeAdapter<T>) new OptimizedRouteWayPointTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.RouteStop.class) {
			return (TypeAdapter<T>) new OptimizedRouteStopTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == PStatus.STATUS.class) {
			// Only the nested STATUS class is matched. A field typed as PStatus itself is left to
			// Gson's other factories.
			return (TypeAdapter<T>) new OptimizedPStatus$STATUSTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.ObjGr.GROUP.class) {
			return (TypeAdapter<T>) new OptimizedObjGr$GROUPTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.misc.DownloadPartnerInfo.class) {
			return (TypeAdapter<T>) new OptimizedDownloadPartnerInfoTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.Meteo.class) {
			return (TypeAdapter<T>) new OptimizedMeteoTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.WaypointDoc2.class) {
			return (TypeAdapter<T>) new OptimizedWaypointDoc2TypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.HtmlInstructions.class) {
			return (TypeAdapter<T>) new OptimizedHtmlInstructionsTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.json.PoiDocWrapper.class) {
			return (TypeAdapter<T>) new OptimizedPoiDocWrapperTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.ui.components.hotels.HotelsResponse.class) {
			// HotelsResponse is served by HotelInfoListTypeAdapter. The adapter's name does not
			// follow the class name, so this branch alone records the pairing.
			return (TypeAdapter<T>) new com.cyrotia.audioguide.ui.components.hotels.HotelInfoListTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.AttFile.class) {
			return (TypeAdapter<T>) new OptimizedAttFileTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.misc.QRCodeData.class) {
			return (TypeAdapter<T>) new OptimizedQRCodeDataTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.PoiDoc.class) {
			return (TypeAdapter<T>) new OptimizedPoiDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.adapter.FormRequest.FormAction.class) {
			// FormAction is served by SmsActionAdapter. That pairing is fixed here and in no other
			// place in this method.
			return (TypeAdapter<T>) new com.cyrotia.adapter.SmsActionAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.mobile.Route.class) {
			return (TypeAdapter<T>) new OptimizedRouteTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.hotel.QuestionAnswer.class) {
			return (TypeAdapter<T>) new OptimizedQuestionAnswerTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.geometry.PointInPolygon.class) {
			// PointInPolygon gets PolygonAdapter, while mobile.geometry.PolygonArea, tested much
			// earlier, gets OptimizedPolygonAreaTypeAdapter.
			return (TypeAdapter<T>) new com.cyrotia.audioguide.geometry.PolygonAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.data.favorites.FavoritesContainer.class) {
			return (TypeAdapter<T>) new OptimizedFavoritesContainerTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.audioguide.json.WaypointDocWrapper.class) {
			return (TypeAdapter<T>) new OptimizedWaypointDocWrapperTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.model.data.Rlist.class) {
			return (TypeAdapter<T>) new OptimizedRlistTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == com.cyrotia.mtg.model.json.NodeIndexDoc.class) {
			return (TypeAdapter<T>) new OptimizedNodeIndexDocTypeAdapter(gson, converter, typeMapper);
		}
		if (type.getRawType() == NodeDocWrapper.class) {
			// Last of the tests. A request for NodeDocWrapper makes 127 failed comparisons before
			// it gets an adapter here.
			return (TypeAdapter<T>) new OptimizedNodeDocWrapperTypeAdapter(gson, converter, typeMapper);
		}
		// Null tells Gson that this factory declines the type, and Gson goes on through its other
		// factories, ending with its built-in and reflective ones. For example, List<City> has raw
		// type List and so lands here. Gson's collection factory then asks for the City adapter,
		// which calls create again and matches the City branch.
		return null;
	}

}
