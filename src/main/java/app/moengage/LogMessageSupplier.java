/*
 * Supplies a log value chosen by the kind fixed at construction: usually a constant message
 * string, but for some kinds the result of a static call or a newly built object. As a Function0,
 * it produces that value only when invoke() is called.
 */
package app.moengage;

import app.channel.ActivityRunnable;
import app.plugin.PluginHost;

import com.moengage.pushbase.internal.fragments.DatePickerFragment;
import com.moengage.pushbase.internal.fragments.LaterDialogFragment;
import com.moengage.pushbase.internal.fragments.TimePickerFragment;

import kotlin.jvm.functions.Function0;

public final class LogMessageSupplier implements Function0 {
    // Selects which message or value invoke() supplies.
    public final int kind;

    public LogMessageSupplier(int kind) {
        this.kind = kind;
    }

    @Override public final Object invoke() {
        // Nothing is cached between calls, so kinds 2 to 9 call out and kind 12 allocates on every
        // invoke().
        switch (kind) {
            case 0: return "Core_MoEUtils jsonToMap()";
            case 1: return "Core_MoEUtils hasGlideSupport() Glide library not found";
            // Kinds 2 to 9 delegate to static methods on the push date, later and time picker
            // fragment classes and return whatever those produce.
            case 2: return DatePickerFragment.r0();
            case 3: return DatePickerFragment.p0();
            case 4: return DatePickerFragment.q0();
            case 5: return LaterDialogFragment.q0();
            case 6: return LaterDialogFragment.p0();
            case 7: return TimePickerFragment.r0();
            case 8: return TimePickerFragment.q0();
            case 9: return TimePickerFragment.p0();
            case 10: return " getDataPointJson()";
            case 11: return "Core_EventUtils getDataPointJson()";
            // Kind 12 returns a new ActivityRunnable rather than a string, so a caller cannot
            // assume the result is text.
            case 12: return new ActivityRunnable();
            case 13: return "MoEFlutter_MoEInitializer initialiseDefaultInstance() : Will try to initialize the sdk.";
            case 14: return "MoEFlutter_MoEInitializer initialiseDefaultInstance() : ";
            case 15: return "MoEFlutter_MoEInitializer addIntegrationMeta(): Add Integration Meta for AppId : YOUR_APP_ID";
            case 16: return "MoEFlutter_MoEInitializer getMoEngageFlutterVersion() : ";
            case 17: return "deleteUser(): ";
            case 18: return "MoEFlutter_MoEngageFlutterPlugin onAppBackground() : Detaching the Framework";
            case 19: return "PushBase_8.3.0_NavigationAction writeToParcel()";
            case 20: return "InApp_8.6.0_ViewEngine styleContainer() : ";
            case 21: return "InApp_8.6.0_ViewEngine setPrimaryContainerDimensions() : will set dimensions";
            case 22: return "InApp_8.6.0_ViewEngine setPrimaryContainerDimensions() : completed";
            case 23: return "InApp_8.6.0_ViewEngine getStyleDimensionsToExclude() : will set dimensions";
            case 24: return "InApp_8.6.0_ViewEngine styleContainer() : will style container";
            case 25: return "InApp_8.6.0_ViewEngine styleContainer() : background has content.";
            case 26: return "InApp_8.6.0_ViewEngine styleContainer() : Image is of gif type,glide library is missing.";
            case 27: return "InApp_8.6.0_ViewEngine styleContainer() : error styling resizeable nudge.";
            case 28: return "InApp_8.6.0_ViewEngine addAction() : View does not have any actionType.";
            // Any kind outside 0 to 28, including negative values, falls through to this last
            // message.
            default: return "InApp_8.6.0_ViewEngine addAction() : Activity is null, Returning";
        }
    }

    /**
     * The logger argument is not stored; this constructor only fixes kind at 18, the
     * detaching-framework message.
     */
    public LogMessageSupplier(PluginHost logger) {
        kind = 18;
    }
}
