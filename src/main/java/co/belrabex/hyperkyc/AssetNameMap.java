/*
 * Builds, once when the class is first used, a fixed lookup from each remote SDK image or
 * animation URL to the file name that asset has on the device. The static block fills a 38-slot
 * array of Kotlin pairs and hands it to mapOf, and the public map is the only thing other code
 * reads. Lookups use the full URL string as the key. A URL that differs in any character,
 * including letter case or extension, finds nothing, and get returns null for it.
 */
package co.belrabex.hyperkyc;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Has no instance state; its one member is the static map, which is filled by the static
 * initializer before any outside code can read it.
 */
public final class AssetNameMap {
  // Remote asset URL to local asset file name
  @NotNull
  public static final Map<String, String> assetNames;

  static {
    // The array length has to equal the highest index written plus one. Writing an index past 37
    // throws ArrayIndexOutOfBoundsException during class initialization, and a slot left unwritten
    // stays null. Each local name keeps the extension of its URL (svg, png, lottie, json, gif).
    Pair[] pairs = new Pair[38];
    pairs[0] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/PictureOrImages.svg", "uploadPicturesImageSrc.svg");
    pairs[1] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/pdfDocument.svg", "uploadDocumentImageSrc.svg");
    pairs[2] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/fileUploadIcon.svg", "fileUploadButtonIconSrc.svg");
    pairs[3] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/secureImage.svg", "secureIcon.svg");
    pairs[4] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/formDropDownArrow.svg", "formDropDownArrowIcon.svg");
    pairs[5] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/disabledDropDown.svg", "formDropDownArrowDisabledIcon.svg");
    pairs[6] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/documentNextButton.svg", "documentNextButton.svg");
    pairs[7] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/gkycShield.png", "footerShield.png");
    pairs[8] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/backButton.svg", "backButton.svg");
    pairs[9] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/genericLoader.lottie", "genericLottieLoader.lottie");
    pairs[10] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/deleteIcon.svg", "fileUploadDeleteIcon.svg");
    pairs[11] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/dropdown.svg", "dropdownArrow.svg");
    pairs[12] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/AdobePDFLogo.svg", "fileUploadAdobePDFLogo.svg");
    // These two keys differ only in extension, so both stay in the map as separate entries, each
    // pointing to its own local file.
    pairs[13] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/tick.svg", "countrySelectedTick.svg");
    pairs[14] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/tick.png", "tick.png");
    pairs[15] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/gkycExclamation.png", "exclamation.png");
    pairs[16] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/closeButton.svg", "closeButton.svg");
    pairs[17] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/selfieProcessing.json", "videoStatementProcessingLottie.json");
    pairs[18] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/livenessSuccess.lottie", "videoStatementLivenessSuccessLottie.lottie");
    pairs[19] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/livenessFailure.lottie", "videoStatementLivenessFailureLottie.lottie");
    pairs[20] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/speakingHead.svg", "videoStatementSpeakingHead.svg");
    // The local name does not follow the URL's base name, so looking up this tick image URL yields
    // processingLoader.png.
    pairs[21] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/barcode_successfully_read_tick.png", "processingLoader.png");
    pairs[22] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/lock.svg", "videoStatementCameraPermissionsLock.svg");
    pairs[23] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/permissionsSpinner.gif", "loadingSpinnerGif.gif");
    // Entries 24 to 28 map the numbered step images and the permissions picture to per-step local
    // names; the permissions picture becomes the description image of step 2.
    pairs[24] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/1.svg", "videoStatementInstruction1LabelImage.svg");
    pairs[25] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/2.svg", "videoStatementInstruction2LabelImage.svg");
    pairs[26] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/permissions.svg", "videoStatementInstruction2DescriptionImage.svg");
    pairs[27] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/3.svg", "videoStatementInstruction3LabelImage.svg");
    pairs[28] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/4.svg", "videoStatementInstruction4LabelImage.svg");
    pairs[29] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/Date.png", "enabledLightDatePickerIcon.png");
    pairs[30] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/disabledDatePickerIcon.png", "disabledDatePickerIcon.png");
    pairs[31] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/phoneCameraIsBetter.png", "qrPhoneCameraIsBetter.png");
    pairs[32] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/whiteCameraIcon.png", "documentChoiceScreenCaptureButtonIcon.png");
    pairs[33] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/whiteUploadIcon.png", "documentChoiceScreenUploadButtonIcon.png");
    pairs[34] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/images/cross.png", "documentCross.png");
    // The last three keys sit under a different path segment than the images above, but the map
    // treats them like any other key.
    pairs[35] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/v2lottieAnimations/success.json", "apiSuccessLottie.json");
    pairs[36] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/v2lottieAnimations/error.json", "apiFailureLottie.json");
    pairs[37] = new Pair<>("https://assets.edge.belrabex.co/sdk/default/v2lottieAnimations/reviewAnimationVSV2.json", "videoStatementReviewScreenLottie.json");
    // mapOf keeps the pairs' order when iterating, and if two pairs shared a key the later one
    // would replace the earlier. Every key here is distinct, so all 38 entries survive.
    assetNames = MapsKt.mapOf(pairs);
  }
}
