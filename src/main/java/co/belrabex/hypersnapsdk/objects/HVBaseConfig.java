package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;

/**
 * What every capture screen's config has: the close-confirmation texts (null: the SDK's own) and
 * whether the close icon shows. It travels to the screen in its intent.
 */
public abstract class HVBaseConfig implements Serializable {
    protected String closeAlertDialogTitle;
    protected String closeAlertDialogDesc;
    protected boolean showCloseIcon = true;

    public String getCloseAlertDialogTitle() {
        return closeAlertDialogTitle;
    }

    public String getCloseAlertDialogDesc() {
        return closeAlertDialogDesc;
    }

    public boolean shouldShowCloseIcon() {
        return showCloseIcon;
    }
}
