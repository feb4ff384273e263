package com.zalvovan.uiview.v2;

/**
 * How the promotion dialog looks: which of its bars and buttons it shows, whether it dims the game
 * behind it, and how it treats the system bars. Built by Builder; these are its defaults.
 */
public class PromotionViewConfiguration {

    public enum ImmersiveMode { NONE, USE }

    /** The buttons of the controller bar. */
    public static class ControllerBarConfiguration {
        private final boolean useBack = true;
        private final boolean useForward = true;
        private final boolean useRefresh = true;
        private final boolean useBrowser = true;
        private final boolean useShare = true;

        public boolean isUseBack() { return useBack; }

        public boolean isUseForward() { return useForward; }

        public boolean isUseRefresh() { return useRefresh; }

        public boolean isUseBrowser() { return useBrowser; }

        public boolean isUseShare() { return useShare; }
    }

    public static class Builder {
        public PromotionViewConfiguration build() {
            return new PromotionViewConfiguration();
        }
    }

    private final boolean useRotation = false;
    private final boolean useDim = false;
    private final boolean useTitleBar = true;
    private final boolean useControllerBar = false;
    private final boolean useFloatingBackButton = true;
    private final boolean useProgressBar = true;
    /** Null: the dialog's own stroke colour. */
    private final String strokeColor = null;
    private final ImmersiveMode useImmersiveSticky = ImmersiveMode.NONE;
    private final ControllerBarConfiguration controllerBarConfiguration = new ControllerBarConfiguration();

    private PromotionViewConfiguration() {
    }

    public boolean isUseRotation() { return useRotation; }

    public boolean isUseDim() { return useDim; }

    public boolean isUseTitleBar() { return useTitleBar; }

    public boolean isUseControllerBar() { return useControllerBar; }

    public boolean isUseFloatingBackButton() { return useFloatingBackButton; }

    public boolean isUseProgressBar() { return useProgressBar; }

    public String getStrokeColor() { return strokeColor; }

    public ImmersiveMode getUseImmersiveSticky() { return useImmersiveSticky; }

    public ControllerBarConfiguration getControllerBarConfiguration() { return controllerBarConfiguration; }
}
