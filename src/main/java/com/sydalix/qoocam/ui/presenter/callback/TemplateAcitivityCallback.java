/*
 * Declares what a template screen's view must handle. It opens web pages, tutorials and template
 * details, and refreshes the advertising, template and tutorial lists. It also handles load-more
 * states, network and version notices, and the firmware download stages.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import android.net.Uri;

public interface TemplateAcitivityCallback {
    void startWebActivity(String title, String url);

    void openUrl(Uri uri);

    void startTutorailsPlayActivity(String url);

    void startTempalteDetailsActivity(String templateId);

    void notityAdvertising();

    void notifyTemplate();

    void notityTutorial();

    void networkError();

    void showDownloadApp(String versionUrl, String versionDescription);

    void loadMoreTempalteState(int moreTempalteLoadState);

    void loadMoreTutorialsState(int moreTutorialsLoadState);

    void changeNodataUI(boolean state);

    void refreshList();

    void showLowVersionTip();

    /**
     * Here the latest version comes before the current one, the reverse of the settings callback.
     */
    void showDownloadFirmware(int lastVersion, int currentVersion, String versionDescription, String fileSize);

    void showDownloadFirwareProgress(int progress);

    void showDownloadFirwareFailed();

    void showDownloadFirwareFinish(String path);
}
