/*
 * Base navigation state. Each location fix is stored, the POIs the locator finds near it are
 * compared with those already queued, the queue is updated, and a PoiListUpdateEvent with the
 * differences is posted. Subclasses override consume and call super first, so this refresh runs
 * before their own logic. A state switch only replaces the presenter's player field.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.ui.event.PoiListUpdateEvent;
import com.cyrotia.audioguide.ui.event.RouteTypeEvent;
import com.cyrotia.audioguide.ui.playback.EventPoster;
import com.cyrotia.audioguide.ui.playback.GuideController;
import com.cyrotia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Контроллер отвечающий за изменение состояния навигации
 */
public class BaseNavigationController extends EventPoster implements
		NavigationState {
	private GuideController presenter;
	/**
	 * Текущие координаты пользователя
	 */
	private Location location;

	/**
	 * Result of one refresh; toString renders both lists in labelled blocks.
	 */
	protected static final class PoiDiff {
		List<AGPoi> added;
		List<AGPoi> removed;

		@Override
		public final String toString() {
			return "added: {\n" + CommonUtils.listItemsToString(added)
					+ "}\n" + "removed: {\n"
					+ CommonUtils.listItemsToString(removed) + "}";
		}
	}

	/**
	 * @return the presenter
	 */
	protected GuideController getPresenter() {
		return presenter;
	}

	/**
	 * Базовый контроллер аудио гида
	 * 
	 * @param presenter
	 *            - контроллер гида
	 */
	public BaseNavigationController(GuideController presenter) {
		this.presenter = presenter;
	}

	/**
	 * Обновляет список POI по текущей позиции
	 */
	private final PoiDiff computePoiDiff() {
		PoiDiff diff = new PoiDiff();
		diff.added = new ArrayList<AGPoi>();
		diff.removed = new ArrayList<AGPoi>();

		GuideController presenter = getPresenter();
		List<AGPoi> storedNear = presenter.queue.createFilter().collect();
		// Reads the location field, so consume must set it first; the near and far radii come from
		// the presenter.
		List<AGPoi> realNear = presenter.locator.findPois(location,
				presenter.nearRadius, presenter.farRadius);

		new StringBuilder("storedNearList: ").append(
				CommonUtils.listItemsToString(storedNear));
		new StringBuilder("realNearList: ").append(
				CommonUtils.listItemsToString(realNear));

		// Matching uses contains, so AGPoi equality decides: stored {A,B} and found {B,C} give
		// removed {A} and added {C}, and B stays queued.
		for (AGPoi poi : storedNear) {
			if (!realNear.contains(poi)) {
				diff.removed.add(poi);
			}
		}
		// Stale POIs leave the queue before new ones are added, and the removal list holds only
		// previously stored POIs.
		presenter.queue.removePois(diff.removed);

		for (AGPoi poi : realNear) {
			if (!storedNear.contains(poi)) {
				presenter.queue.addPoi(poi);
				diff.added.add(poi);
			}
		}

		return diff;
	}

	@Override
	public void consume(Location location) {
		new StringBuilder("CTRL: consume: location=").append(
				location.toString());
		// Stored before the comparison because computePoiDiff reads this field.
		this.location = location;

		PoiDiff diff = computePoiDiff();
		post(new PoiListUpdateEvent(getPresenter().queue.createFilter(),
				diff.added, diff.removed));
	}

	/**
	 * Переключает состояние навигации
	 * 
	 * @param state
	 *            - состояние
	 */
	protected final void changeState(NavigationState state) {
		new StringBuilder("CTRL - changeState: state changed to ").append(
				state.getClass().getSimpleName());
		// This only swaps the presenter's player field; nothing else is notified here.
		getPresenter().player = state;
	}

	protected final Location getLocation() {
		return location;
	}

	@Override
	public RouteTypeEvent.RouteType getRouteType() {
		return RouteTypeEvent.RouteType.route;
	}
}
