/*
 * Holds one set of fields reused by three unrelated roles, picked by the constructor: tinting a
 * compound button or checked text view, carrying JSON encoding options that toString prints, or
 * owning a restoration method channel. In the view role, loadFromAttributes reads the drawable and
 * tint from XML into the CompoundButton, while applyButtonTint and applyCheckMarkTint push
 * tintList and tintMode onto a mutated copy of the current drawable. The JSON role reads hasTint,
 * hasTintMode, target, tintList and tintMode as encodeDefaults, explicitNulls, indent,
 * discriminator and discriminator mode. The restoration role keeps the channel in tintList and its
 * enabled flag in hasTint.
 */
package app.compat

import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.DrawableUtils
import app.engine.EngineMessenger
import app.json.DiscriminatorMode
import app.lifecycle.ViewSupport
import app.restoration.ChannelCallHandler
import app.support.ResourceColorLoader
import app.widget.StyledAttributes
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec

class CompoundButtonHelper {

    /**
     * Selects the role: 1 from the JSON constructor, 0 from the restoration constructor, and the
     * caller's value from the view constructor; only toString reads it, treating 1 as JSON and
     * every other value as the default.
     */
    @JvmField
    val kind: Int

    // The fields are shared by the view tint, JSON configuration and restoration channel variants.
    @JvmField
    var tintList: Any? = null
    @JvmField
    var tintMode: Any? = null
    @JvmField
    var hasTint = false
    @JvmField
    var hasTintMode = false
    @JvmField
    var target: Any? = null
    @JvmField
    var alternativeNames = false

    /**
     * Starts with both flags false, so the apply methods do nothing until a caller sets hasTint or
     * hasTintMode together with the matching value.
     */
    constructor(view: TextView?, kind: Int) {
        this.kind = kind
        tintList = null
        tintMode = null
        hasTint = false
        hasTintMode = false
        target = view
    }

    /**
     * Each option lands in the shared field that toString prints under its name, so
     * encodeDefaults=true with an indent of four spaces leaves hasTint true and target holding
     * those four spaces.
     */
    constructor(
        encodeDefaults: Boolean,
        explicitNulls: Boolean,
        prettyPrintIndent: String,
        classDiscriminator: String,
        useAlternativeNames: Boolean,
        classDiscriminatorMode: DiscriminatorMode
    ) {
        kind = 1
        hasTint = encodeDefaults
        hasTintMode = explicitNulls
        target = prettyPrintIndent
        tintList = classDiscriminator
        alternativeNames = useAlternativeNames
        tintMode = classDiscriminatorMode
    }

    /**
     * The handler is registered last, after tintList and hasTint are filled, and it is given this
     * helper so it can reach both fields.
     */
    constructor(messenger: EngineMessenger, restorationEnabled: Boolean) {
        kind = 0
        val channel = MethodChannel(messenger, "flutter/restoration", StandardMethodCodec.INSTANCE, null)
        hasTintMode = false
        alternativeNames = false
        val handler = ChannelCallHandler(6, this)
        tintList = channel
        hasTint = restorationEnabled
        channel.setMethodCallHandler(handler)
    }

    /**
     * Acts only when the button has a drawable and at least one flag is set. mutate() keeps the
     * tint from reaching other users of the same drawable state, and a stateful drawable is synced
     * to the button's current state before being set back.
     */
    fun applyButtonTint() {
        val button = target as CompoundButton
        val buttonDrawable = button.buttonDrawable
        if (buttonDrawable != null && (hasTint || hasTintMode)) {
            val drawable = buttonDrawable.mutate()
            if (hasTint) {
                drawable.setTintList(tintList as ColorStateList?)
            }
            if (hasTintMode) {
                drawable.setTintMode(tintMode as PorterDuff.Mode?)
            }
            if (drawable.isStateful) {
                drawable.setState(button.drawableState)
            }
            button.setButtonDrawable(drawable)
        }
    }

    /**
     * Same steps as applyButtonTint, applied to the check mark; target must be an
     * AppCompatCheckedTextView or the cast throws.
     */
    fun applyCheckMarkTint() {
        val textView = target as AppCompatCheckedTextView
        val checkMarkDrawable = textView.checkMarkDrawable
        if (checkMarkDrawable != null && (hasTint || hasTintMode)) {
            val drawable = checkMarkDrawable.mutate()
            if (hasTint) {
                drawable.setTintList(tintList as ColorStateList?)
            }
            if (hasTintMode) {
                drawable.setTintMode(tintMode as PorterDuff.Mode?)
            }
            if (drawable.isStateful) {
                drawable.setState(textView.drawableState)
            }
            textView.setCheckMarkDrawable(drawable)
        }
    }

    /**
     * Target must be a CompoundButton; the attributes are read against the default style, and
     * ViewSupport records them before any drawable or tint is set.
     */
    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val button = target as CompoundButton
        val context = button.context
        val styleable = R.styleable.CompoundButton
        val styledAttributes = StyledAttributes.obtain(context, attrs, styleable, defStyleAttr)
        val typedArray = styledAttributes.typedArray as TypedArray
        ViewSupport.saveAttributeData(
            button, button.context, styleable, attrs, styledAttributes.typedArray as TypedArray, defStyleAttr
        )
        try {
            val buttonCompat = R.styleable.CompoundButton_buttonCompat
            // The labelled run lets a successful buttonCompat load skip android:button; when
            // buttonCompat is absent, resolves to 0, or its resource is not found, android:button
            // is tried instead.
            run loadDrawable@{
                if (typedArray.hasValue(buttonCompat)) {
                    val resourceId = typedArray.getResourceId(buttonCompat, 0)
                    if (resourceId != 0) {
                        try {
                            button.setButtonDrawable(ResourceColorLoader.getDrawable(button.context, resourceId))
                            return@loadDrawable
                        } catch (e: Resources.NotFoundException) {
                            // Fall back to android:button below.
                        }
                    }
                }
                val androidButton = R.styleable.CompoundButton_android_button
                if (typedArray.hasValue(androidButton)) {
                    val resourceId = typedArray.getResourceId(androidButton, 0)
                    if (resourceId != 0) {
                        button.setButtonDrawable(ResourceColorLoader.getDrawable(button.context, resourceId))
                    }
                }
            }
            val buttonTint = R.styleable.CompoundButton_buttonTint
            if (typedArray.hasValue(buttonTint)) {
                button.buttonTintList = styledAttributes.getColorStateList(buttonTint)
            }
            val buttonTintMode = R.styleable.CompoundButton_buttonTintMode
            if (typedArray.hasValue(buttonTintMode)) {
                // -1 is the value read when the entry has no integer; parseTintMode turns it into
                // the mode, with null as its default.
                button.buttonTintMode = DrawableUtils.parseTintMode(typedArray.getInt(buttonTintMode, -1), null)
            }
        } finally {
            // Recycled in finally so the attribute array is released even when a drawable load
            // throws.
            styledAttributes.recycle()
        }
    }

    /**
     * For kind 1 only the five stored options vary and the rest is fixed text, e.g.
     * encodeDefaults=true prints as JsonConfiguration(encodeDefaults=true,
     * ignoreUnknownKeys=false, ...); other kinds use Object.toString.
     */
    override fun toString(): String {
        return when (kind) {
            1 -> "JsonConfiguration(encodeDefaults=" + hasTint +
                    ", ignoreUnknownKeys=false, isLenient=false, allowStructuredMapKeys=false, prettyPrint=false, explicitNulls=" +
                    hasTintMode + ", prettyPrintIndent='" + target +
                    "', coerceInputValues=false, useArrayPolymorphism=false, classDiscriminator='" + tintList +
                    "', allowSpecialFloatingPointValues=false, useAlternativeNames=" + alternativeNames +
                    ", namingStrategy=null, decodeEnumsCaseInsensitive=false, allowTrailingComma=false, classDiscriminatorMode=" +
                    tintMode + ")"
            else -> super.toString()
        }
    }

    companion object {
        @JvmStatic
        fun restorationReply(data: ByteArray?): HashMap<String, Any?> {
            val map = HashMap<String, Any?>()
            map["enabled"] = true
            map["data"] = data
            return map
        }
    }
}
