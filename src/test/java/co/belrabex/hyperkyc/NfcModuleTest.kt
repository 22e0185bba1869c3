/*
 * Runs nfc module workflows through the example host and presents chips to them as Android would,
 * through the screen's foreground-dispatch intent. StandInChip is built with the document number
 * and dates that the tests also pass as workflow inputs; one test changes the date of birth so the
 * chip refuses. Before each test the device reports NFC and the adapter is on, and the one test
 * that removes the hardware has it restored afterwards. Each test then checks the host's result or
 * the retry and skip controls left on screen.
 */
package co.belrabex.hyperkyc

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import stubs.StandInChip

/**
 * StandInChip.DeviceIsoDep is installed as a shadow, so reads from a presented tag go through that
 * class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInChip.DeviceIsoDep::class])
class NfcModuleTest : HostRunner() {

    /**
     * The chip returns this text, and a successful read must give it back unchanged as the
     * result's mrz.
     */
    private val mrz = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<" + "L898902C36UTO7408122F1204159ZE184226B<<<<<10"
    private val chip = StandInChip("L898902C3", "740812", "120415", mrz)
    /**
     * The module's inputs, matching the number and dates the chip was built with.
     */
    private val document = mapOf("documentNumber" to "L898902C3", "dateOfBirth" to "740812", "dateOfExpiry" to "120415")

    /**
     * A getter, so each use asks the application for its current default adapter.
     */
    private val adapter: NfcAdapter
        get() = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())

    @Before
    fun turnNfcOn() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(adapter).setEnabled(true)
    }

    /**
     * setNfcHardwareExists is static, so without this the false set in one test would carry into
     * later ones.
     */
    @After
    fun restoreNfcHardware() {
        ShadowNfcAdapter.setNfcHardwareExists(true)
    }

    /**
     * Callers' properties go before the three inputs placeholders, so each passes a fragment
     * ending in a comma.
     */
    private fun workflow(properties: String = "") = """
        {"modules": [{"id": "chip", "type": "nfc", "properties": {$properties
            "documentNumber": "{inputs.documentNumber}", "dateOfBirth": "{inputs.dateOfBirth}",
            "dateOfExpiry": "{inputs.dateOfExpiry}"}}]}"""

    /** What Android does with a chip held to the device: the screen's foreground-dispatch intent, with the tag. */
    private fun present(tag: Tag) {
        awaitVisible(R.id.ui_states_layout)
        // The pending intent the screen registered for foreground dispatch; its saved intent is
        // resent with the tag, as Android would.
        val dispatch = shadowOf(shadowOf(adapter).intent).savedIntent
        driver.newIntent(
            Intent(dispatch).setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.id)
        )
    }

    @Test
    fun chipReadAfterTheInstructionReachesTheHostsResult() {
        // showInstruction adds a first screen whose Continue must be tapped before a chip is
        // presented.
        launchWorkflow(workflow(""""showInstruction": true,"""), document)
        awaitVisible(R.id.btnContinue).performClick()
        present(chip.tag())
        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        assertEquals(mrz, result.data!!.nfcData["chip"]!!.mrz)
    }

    @Test
    fun chipLostMidReadEndsWith122() {
        // With allowRetry false, the failed read ends the workflow: error 122 with the connection
        // error string.
        launchWorkflow(workflow(""""allowRetry": false,"""), document)
        present(chip.tagRemovedAfter(4))
        val result = awaitResult()
        assertEquals("error", result.status)
        assertEquals(122, result.errorCode)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hk_error_connection), result.errorMessage)
    }

    @Test
    fun lostChipIsReadWhenPresentedAgainAfterRetry() {
        launchWorkflow(workflow(), document)
        // Retry is allowed by default, so after the failed read the retry button shows and a whole
        // chip can be presented.
        present(chip.tagRemovedAfter(4))
        awaitVisible(R.id.btnRetry).performClick()
        present(chip.tag())
        assertEquals(mrz, awaitResult().data!!.nfcData["chip"]!!.mrz)
    }

    @Test
    fun chipRefusingTheDocumentDataShowsItsErrorWithRetryAndSkip() {
        // A date of birth one day off the chip's, so the chip refuses the document data.
        launchWorkflow(workflow(""""showSkipButton": true,"""), document + ("dateOfBirth" to "740813"))
        present(chip.tag())
        val skip = awaitVisible(R.id.btnSkip)
        assertTrue(driver.top!!.findViewById<View>(R.id.btnRetry)!!.isShown)
        val error = driver.top!!.findViewById<TextView>(R.id.desc_text)!!.text.toString()
        // The shown error ends with the status the chip answered.
        assertTrue(error, error.endsWith("the chip answered 6300"))
        skip.performClick()
        assertEquals("auto_approved", awaitResult().status)
    }

    @Test
    fun deviceWithoutNfcCanOnlySkipTheModule() {
        // Set before launch, so the module finds no NFC hardware from the start.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        launchWorkflow(workflow(), document)
        val skip = awaitVisible(R.id.btnSkip)
        val buttons = driver.top!!.findViewById<View>(R.id.button_layout)!!
        assertEquals(View.GONE, buttons.findViewById<View>(R.id.btnRetry)!!.visibility)
        skip.performClick()
        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        // Skipping stores no NFC data yet still ends approved.
        assertTrue(result.data!!.nfcData.isEmpty())
    }
}
