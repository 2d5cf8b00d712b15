/*
 * Shows ads through two stacked Banner views, keeping one on screen while the other preloads, then
 * swapping them. Each banner's load callback runs a readiness check that may swap. A swap shows
 * the loaded banner for its show time and schedules a reload of the banner just hidden. When the
 * show timer ends it marks the banner ready to swap and swaps again if refresh is still allowed.
 * Visibility, pause and resume, and the active flag decide whether this cycle runs. A single retry
 * timer after a failed load blocks all loads until it fires.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class PreCachedBanner {

    /**
     * Auto-refresh flag, changed only through setAutorefreshEnabled; it is true while the current
     * banner is meant to be visible.
     */
    private boolean refresh;
    private Banner first;
    private Banner second;
    private Banner currentBanner;
    /**
     * True until a non-current banner's load triggers the first swap; until then a load of the
     * current banner can also put it on screen.
     */
    private boolean firstSwap = true;
    private Activity activity;

    /**
     * handlerRequestBanner carries the delayed load requests and is cleared on pause and when
     * refresh turns off. handlerShowBanner carries the show-time timers, which are only cleared in
     * destroy.
     */
    private final Handler handlerRequestBanner;
    private final Handler handlerShowBanner;
    private ViewGroup layout;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Records the visibility the caller asked for, so onResume can restore it and a layout reset
     * can re-show the current banner.
     */
    private boolean needOnScreen;
    private boolean pause;
    /**
     * Master switch for loading; with it false no load is started or scheduled and no refresh swap
     * happens.
     */
    private boolean isActiveLoad = false;
    private final FadsCache fadsCache = new FadsCache();

    //fail task
    private Handler restartLoadBannerAfterFailed = null;
    /**
     * Set while a retry after a failed load is pending. isAllowLoadBanner checks it for both
     * banners, so one failure holds back loads of either banner.
     */
    private boolean isTimerRestartBannerStarted;

    protected PreCachedBanner(Activity activity, ViewGroup layout,
                              FAds.FAdsParams fadsParams, FAdsListener listener) {
        this.activity = activity;

        handlerRequestBanner = new Handler(activity.getMainLooper());
        handlerShowBanner = new Handler(activity.getMainLooper());
        restartLoadBannerAfterFailed = new Handler(Looper.getMainLooper());

        refresh = false;

        // Both anonymous subclasses route load and fail callbacks back into this class with their
        // own banner. A loaded banner is first marked not ready to swap so the readiness check
        // treats it as freshly loaded.
        first = new Banner(activity, fadsParams, listener) {
            @Override
            protected void onLoad() {
                setReadyToSwap(false);
                onLoadBanner(first);
            }

            @Override
            void onFailed() {
                bannerLoadFailed(first);
            }

            @Override
            public void setLayoutParams(ViewGroup.LayoutParams params) {
                // Stores the params in the shared layoutParams field, so both banners end up using
                // one params object. Gravity is set to bottom centre and the size to this banner's
                // pixel size.
                super.setLayoutParams(params);
                PreCachedBanner.this.layoutParams = params;
                setUpGravity(PreCachedBanner.this.layoutParams);
                setUpLayoutParams(PreCachedBanner.this.layoutParams, first);
            }
        };
        first.setVisibility(View.INVISIBLE);

        second = new Banner(activity, fadsParams, listener) {
            @Override
            protected void onLoad() {
                setReadyToSwap(false);
                onLoadBanner(second);
            }

            @Override
            void onFailed() {
                bannerLoadFailed(second);
            }

            @Override
            public void setLayoutParams(ViewGroup.LayoutParams params) {
                super.setLayoutParams(params);
                PreCachedBanner.this.layoutParams = params;
                setUpGravity(PreCachedBanner.this.layoutParams);
                setUpLayoutParams(PreCachedBanner.this.layoutParams, second);
            }
        };
        second.setVisibility(View.INVISIBLE);

        setAdUnitId(fadsParams.adUnitBanner);
        setPrecacheDelays(fadsParams.bannerDelayLoad, fadsParams.bannerShowTime);

        // Each Banner's own auto-refresh is turned off; the timing of loads and swaps is driven
        // only by this class's handlers.
        first.setAutorefreshEnabled(false);
        second.setAutorefreshEnabled(false);

        currentBanner = first;
        placeBanner(layout);
    }

    public void setPlacement(String placement) {
        if ( first != null )
            first.setPlacement(placement);
        if ( second != null )
            second.setPlacement(placement);
    }

    /**
     * set analyticsTag for banners
     *
     * @param tag analytics tag for banner ad
     */
    public void setAnalyticsTag(String tag) {
        if ( first != null )
            first.setAnalyticsTag(tag);
        if ( second != null )
            second.setAnalyticsTag(tag);
    }

    public void setActive(boolean active) {
        this.isActiveLoad = active;
    }

    /**
     * Adds both banners to the container. The first stays under the second, and visibility alone
     * decides which one shows.
     */
    protected void placeBanner(ViewGroup layout)
    {
        this.layout = layout;
        this.layout.addView(first);
        this.layout.addView(second);

        if (layoutParams != null)
        {
            first.setLayoutParams(layoutParams);
            second.setLayoutParams(layoutParams);
        }
    }

    protected void setAdUnitId(String adUnitId) {
        first.setAdUnitId(adUnitId);
        second.setAdUnitId(adUnitId);
    }

    /**
     * Loads that arrive while paused, hidden, inactive or in the background are ignored, and the
     * banner simply stays loaded. If the container no longer holds exactly two children, it is
     * emptied and both banners are re-added invisibly with the stored params before any swap.
     */
    private void onLoadBanner(Banner bannerThatLoaded) {
        if (!isNotInPauseMode()) return;

        if (layoutParams != null && layout.getChildCount() != 2) {
            FAdsUtils.writeLogs("banner layout's children count: " + layout.getChildCount() + "\nResetting layout...");
            layout.removeAllViews();
            if (first.getParent() == null) {
                layout.addView(first, layoutParams);
                first.setVisibility(View.INVISIBLE);
            }
            if (second.getParent() == null) {
                layout.addView(second, layoutParams);
                second.setVisibility(View.INVISIBLE);
            }
            if (needOnScreen) {
                getCurrentBanner().setVisibility(View.VISIBLE);
            }
        }
        swapBannerIfBothBannersAreReady(bannerThatLoaded);
    }

    /**
     * Trace at start-up, with first current. If second loads, firstSwap and the differing banner
     * lead to a swap onto second. If first loads, the second branch shows first through the third
     * case of swapBanners and asks for second to load. When second then loads, firstSwap is
     * cleared. If first is still inside its show time, nothing happens until its timer marks it
     * ready and swaps.
     */
    private void swapBannerIfBothBannersAreReady(Banner bannerThatLoaded) {
        if (!isNotInPauseMode()) return;

        if ((currentBanner.isReadyToSwap() || firstSwap) && !bannerThatLoaded.equals(currentBanner))
        {
            firstSwap = false;
            swapBanners();
        } else if (!currentBanner.isReadyToSwap() && firstSwap && currentBanner.isActive()) {
            swapBanners();
        }
    }

    /**
     * A swap happens only when the current banner has finished its show time and the other banner
     * is loaded. If either of those is false, the call does nothing apart from the first-banner
     * case at the end.
     */
    private void swapBanners()
    {
        if (currentBanner == null)
        {
            currentBanner = first;
            return;
        }

        // The outgoing banner is marked unloaded so that isAllowLoadBanner will permit its reload.
        // The reload is delayed by the outgoing banner's load time, because currentBanner has not
        // been reassigned yet.
        if (!currentBanner.getIsBannerShowing() && currentBanner.equals(first) && second.isLoaded())
        { // начинаем грузить первый баннер
            first.setLoaded(false);

            first.setReadyToSwap(false);
            second.setReadyToSwap(false);

            handlerRequestBanner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActiveLoad && isAllowLoadBanner(first)) {
                        first.load();
                    }
                }
            }, currentBanner.getTimeLoad());

            // Visibility is only switched while the outgoing banner is still attached, which keeps
            // a detached layout untouched.
            if (first.getParent() != null)
            {
                first.setVisibility(View.INVISIBLE);
                second.setLayoutParams(layoutParams);
                second.setVisibility(View.VISIBLE);
            }

            FAdsUtils.writeLogs("banner swap uuid = " + first.UID + " to banner uuid = " + second.UID);

            (currentBanner = second).startShowing(true);
            // The timer reads currentBanner when it fires rather than the banner it was posted
            // for. It then ends the show period, marks the banner ready and, if refresh is still
            // allowed, starts the next swap.
            handlerShowBanner.postDelayed(new Runnable() {
                @Override
                public void run() {

                    currentBanner.startShowing(false);
                    currentBanner.setReadyToSwap(true);
                    if (isRefresh())
                    {
                        swapBanners();
                    }
                }
            }, currentBanner.getTimeShow());
            currentBanner.onBannerSwapped();
        }
        else if (!currentBanner.getIsBannerShowing() && currentBanner.equals(second) && first.isLoaded())
        { // начинаем грузить второй баннер
            second.setLoaded(false);

            first.setReadyToSwap(false);
            second.setReadyToSwap(false);

            handlerRequestBanner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActiveLoad && isAllowLoadBanner(second)) {
                        second.load();
                    }
                }
            }, currentBanner.getTimeLoad());

            if (second.getParent() != null)
            {
                second.setVisibility(View.INVISIBLE);
                first.setLayoutParams(layoutParams);
                first.setVisibility(View.VISIBLE);
            }

            FAdsUtils.writeLogs("banner swap uuid = " + second.UID + " to banner uuid = " + first.UID);
            (currentBanner = first).startShowing(true);
            handlerShowBanner.postDelayed(new Runnable() {
                @Override
                public void run() {

                    currentBanner.startShowing(false);
                    currentBanner.setReadyToSwap(true);
                    if (isRefresh())
                    {
                        swapBanners();
                    }
                }
            }, currentBanner.getTimeShow());
            currentBanner.onBannerSwapped();
        } else if (!currentBanner.getIsBannerShowing() && !currentBanner.equals(second)) {
            if (first.isLoaded() && !first.isBannerSwapped()) {

                startShowingFirstBanner(first);

                loadCurrentBannerAfterPause(second);
            }
        }
    }

    /**
     * Callers should use this method rather than setVisibilityInternal. Lifecycle calls use the
     * internal one so that the requested visibility in needOnScreen is kept across a pause.
     */
    protected void setVisibility(int visibility)
    {
        needOnScreen = visibility == View.VISIBLE;
        setVisibilityInternal(visibility);
    }

    /**
     * Only the current banner's visibility is changed. Any value other than VISIBLE, including
     * GONE, turns refresh off. A log line is written only when the visibility actually changes.
     */
    protected void setVisibilityInternal(int visibility)
    {
        boolean visibilityChanged = visibility != currentBanner.getVisibility();
        currentBanner.setVisibility(visibility);
        if (visibility != View.VISIBLE)
        {
            setAutorefreshEnabled(false);
            if (visibilityChanged) FAdsUtils.writeLogs("banner hide with uuid = " + currentBanner.UID);
        }
        else
        {
            setAutorefreshEnabled(true);
            if (visibilityChanged) FAdsUtils.writeLogs("banner show with uuid = " + currentBanner.UID);
        }
    }

    /**
     * Pending loads, show timers and the retry timer are all removed so that no runnable touches
     * the destroyed banners.
     */
    protected void destroy() {
        setActive(false);
        first.setActive(false);
        second.setActive(false);

        first.destroy();
        second.destroy();
        layout.removeAllViews();

        handlerRequestBanner.removeCallbacksAndMessages(null);
        handlerShowBanner.removeCallbacksAndMessages(null);
        restartLoadBannerAfterFailed.removeCallbacksAndMessages(null);

        fadsCache.clearAll();
    }

    protected Banner getCurrentBanner()
    {
        return currentBanner;
    }

    protected Activity getCurrentActivity()
    {
        return activity;
    }

    protected void setCurrentActivity(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Swaps chained from show timers and load callbacks continue only while this holds.
     */
    private boolean isRefresh()
    {
        return refresh && getCurrentBanner().getVisibility() == View.VISIBLE && !pause && isActiveLoad;
    }

    /**
     * Returns early only when loading is inactive and not paused. When paused the body still runs,
     * but isAllowLoadBanner then refuses every load.
     */
    private void setAutorefreshEnabled(boolean refresh)
    {
        if (refresh != this.refresh)
        {
            FAdsUtils.writeLogs("auto refresh = " + refresh);
            this.refresh = refresh;
        }

        if (!isActiveLoad && !pause) {
            return;
        }

        if (this.refresh) {

            FAdsUtils.writeLogs("setAutorefreshEnabled is this.refresh: " + this.refresh);

            // Turning refresh on activates the current banner. If the other banner is already
            // loaded, it is activated and swapped in. Otherwise a loaded but unshown current
            // banner is shown, and the other banner is asked to load unless the current one is
            // still loading.
            if (currentBanner.equals(second)) {

                if (second != null) {
                    second.setActive(true);
                }

                if (first.isLoaded()) {
                    // A pause or hide deactivated it; its reload after the swap needs it active.
                    first.setActive(true);
                    swapBanners();
                } else {
                    // если есть баннер, но не показывается - показываем
                    if (!currentBanner.isReadyToSwap()
                            && currentBanner.isLoaded()
                            && !currentBanner.getIsBannerShowing()
                            && !currentBanner.isBannerSwapped()) {
                        startShowingFirstBanner(currentBanner);
                    }

                    if (!currentBanner.getIsBannerLoading()) {
                        first.setActive(true);
                        loadCurrentBannerAfterPause(first);
                    }
                }
            } else if (currentBanner.equals(first)) {
                if (first != null) {
                    first.setActive(true);
                }

                if (second != null) {
                    if (second.isLoaded()) {
                        second.setActive(true);
                        swapBanners();
                    } else {
                        // если есть баннер, но не показывается - показываем
                        if (!currentBanner.isReadyToSwap()
                                && currentBanner.isLoaded()
                                && !currentBanner.getIsBannerShowing()
                                && !currentBanner.isBannerSwapped()) {
                            startShowingFirstBanner(currentBanner);
                        }

                        if (!currentBanner.getIsBannerLoading()) {
                            second.setActive(true);
                            loadCurrentBannerAfterPause(second);
                        }
                    }
                }
                FAdsUtils.writeLogs("second banner is null = " + (second == null));
            }
        }
        // Turning refresh off drops pending load requests and deactivates both banners. A banner
        // whose load fails while inactive does not schedule a retry.
        if (!refresh) {
            FAdsUtils.writeLogs("auto refresh = setActive " + refresh);
            // удаляем все синхронизирующие хендлеры
            handlerRequestBanner.removeCallbacksAndMessages(null);
            if (first != null) {
                first.setActive(false);
            }
            if (second != null) {
                second.setActive(false);
            }
        }
    }

    /**
     * Starts a show period for a banner without a swap. onBannerSwapped marks it as used, so the
     * third case of swapBanners will not show it again. When its show time ends it becomes ready
     * and refresh may swap.
     */
    private void startShowingFirstBanner(final Banner banner) {
        banner.onBannerSwapped();
        banner.setReadyToSwap(false);
        banner.startShowing(true);
        handlerShowBanner.postDelayed(new Runnable() {
            @Override
            public void run() {
                banner.setReadyToSwap(true);
                banner.startShowing(false);
                if (isRefresh()) {
                    swapBanners();
                }
            }
        }, banner.getTimeShow());
    }

    // region Life cycle
    protected void onPause()
    {
        // Banners are deactivated and pending loads cancelled before hiding, and needOnScreen is
        // kept so onResume can show the banner again.
        pause = true;

        if (first != null) {
            first.setActive(false);
        }
        if (second != null) {
            second.setActive(false);
        }

        handlerRequestBanner.removeCallbacksAndMessages(null);

        if (needOnScreen)
        {
            setVisibilityInternal(View.INVISIBLE);
        }
    }

    protected void onResume()
    {
        // The pause flag is cleared before visibility is restored, because setAutorefreshEnabled
        // and isAllowLoadBanner both check it.
        pause = false;

        if (needOnScreen)
        {
            setVisibilityInternal(View.VISIBLE);
        }
    }

    protected void setCustomPause(boolean isCustomPause)
    {
        // Only the flag is changed; banners, handlers and visibility are left as they are.
        pause = isCustomPause;
        FAdsUtils.writeLogs("setCustomPause " + isCustomPause);
    }

    protected boolean isNotInPauseMode() {
        // Despite the name, true requires refresh, visible current banner, no pause, active
        // loading and the app in the foreground.
        return isRefresh() && SystemDeviceManager.isAppInForegroundMode();
    }

    protected boolean isBannerInPause() {
        return pause;
    }

    protected boolean isNeedOnScreen() {
        return needOnScreen;
    }

    //endregion

    protected void setPrecacheDelays(long timeHide, long timeShow) {
        first.setPrecacheDefault(timeHide, timeShow);
        second.setPrecacheDefault(timeHide, timeShow);
    }

    protected void setListener(FAdsListener listener) {
        if ( first != null )
            first.setListener(listener);
        if ( second != null )
            second.setListener(listener);
    }

    protected void setFadsParamsUpdated(FAds.FAdsParams params) {
        if (first != null) {
            first.setFadsParamsUpdated(params);
            FAdsUtils.writeLogs("banner first setFadsParamsUpdated ok");
        }
        if (second != null) {
            second.setFadsParamsUpdated(params);
            FAdsUtils.writeLogs("banner second setFadsParamsUpdated ok");
        }
    }

    /**
     * This cast and the one in setUpGravity assume a FrameLayout container. Any other params type
     * throws, and the exception is only logged, leaving the params unchanged.
     */
    private void setUpLayoutParams(ViewGroup.LayoutParams params, Banner banner) {
        try {
            ((FrameLayout.LayoutParams) params).width = banner.getBannerWidthPx();
            ((FrameLayout.LayoutParams) params).height = banner.getBannerHeightPx();
        } catch (Exception e) {
            FAdsUtils.writeLogs("banner setUpWidthParams = " + e.getLocalizedMessage());
        }
    }

    private void setUpGravity(ViewGroup.LayoutParams params) {
        try {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } catch (Exception e) {
            FAdsUtils.writeLogs("banner setUpGravity = " + e.getLocalizedMessage());
        }
    }

    /**
     * Banner can be loaded after a while
     */
    protected void loadCurrentBannerAfterPause(final Banner banner) {
        // Loads immediately when the current banner has finished showing, or when neither banner
        // holds an ad and nothing is loading or waiting to retry. Otherwise the load is delayed by
        // this banner's load time.
        if (!isActiveLoad || !isAllowLoadBanner(banner)) {
            return;
        }

        if (checkIsNeedRunColdLoadAfterShowing() || checkIsNeedRunColdLoadIfEmptyState()) {
            banner.load();
        } else if (handlerRequestBanner != null && banner != null) {

            handlerRequestBanner.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Rechecked when it fires: the banner may have loaded, started loading or
                    // failed (a retry pending) during the delay.
                    if (isActiveLoad && isAllowLoadBanner(banner)) {
                        banner.load();
                    }
                }
            }, banner.getTimeLoad());
        }
    }

    /**
     * True once the show timer has marked the current banner ready and it is no longer counted as
     * showing.
     */
    private boolean checkIsNeedRunColdLoadAfterShowing() {
        return currentBanner.isReadyToSwap() && !currentBanner.getIsBannerShowing();
    }

    /**
     * Covers the empty state, for example right after start or after both loads were cleared, when
     * waiting a load delay would leave nothing to show.
     */
    private boolean checkIsNeedRunColdLoadIfEmptyState() {
        return isActiveLoad
                && !currentBanner.getIsBannerLoading()
                && (first != null && !first.isLoaded()
                && (second != null && !second.isLoaded()
                && !isTimerRestartBannerStarted));
    }

    /**
     * Every condition must hold. A banner that is loaded, loading, showing or inactive is refused,
     * as is any banner while the app is in the background, paused or waiting to retry.
     */
    private boolean isAllowLoadBanner(Banner banner) {
        return SystemDeviceManager.isAppInForegroundMode()
                && !pause
                && banner != null
                && banner.isActive()
                && !banner.getIsBannerLoading()
                && !isTimerRestartBannerStarted
                && !banner.getIsBannerShowing()
                && !banner.isLoaded();
    }

    /**
     * Restart logic after failed
     *
     * @param banner {@link Banner} which failed
     */
    private void bannerLoadFailed(final Banner banner) {
        // Failures of an inactive banner are dropped, so a banner deactivated by a pause or hide
        // does not retry until refresh asks for a load again.
        if (banner.isActive() && restartLoadBannerAfterFailed != null) {
            long banner_delay = banner.readRequestDelay();
            FAdsUtils.writeLogs("banner delay is: " + banner_delay);

            // Set before posting, so both banners are blocked from loading until the retry fires.
            // The runnable clears it first, because isAllowLoadBanner would otherwise refuse the
            // retry itself.
            isTimerRestartBannerStarted = true;
            restartLoadBannerAfterFailed.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTimerRestartBannerStarted = false;

                    if (isAllowLoadBanner(banner)) {
                        banner.load();
                    } else {
                        FAdsUtils.writeLogs("banner error restart banner load isAllowLoadBanner: false");
                    }
                }
            }, banner_delay);
        }
    }
}
