/*
 * Sets a single TextView as its content, then on first creation launches the workflow once; the
 * launcher's callback stores the result, which a test can poll through [result], and shows it in
 * that view.
 */
package example

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.belrabex.hyperkyc.HyperKyc
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycResult

/**
 * The example host app: builds a [HyperKycConfig] from its intent's extras, launches the workflow
 * through the SDK's launch contract and prints the [HyperKycResult] it gets back.
 */
class ExampleHostActivity : AppCompatActivity() {
    var result: HyperKycResult? = null
        private set

    /**
     * Registered as a field initializer because AndroidX rejects registration once the activity
     * has started.
     */
    private val kycLauncher = registerForActivityResult(HyperKyc.Contract()) { result ->
        this.result = result
        println("HyperKycResult: $result")
        findViewById<TextView>(android.R.id.text1)?.text = result.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { id = android.R.id.text1 })
        // A recreated activity does not launch again, since the running workflow still returns its
        // result to this registered launcher.
        if (savedInstanceState == null) kycLauncher.launch(config())
    }

    private fun config(): HyperKycConfig {
        // Missing extras leave every config string null; inputs are set only when they come back
        // as a HashMap.
        val extras = intent.extras ?: Bundle()
        val config = HyperKycConfig(
            extras.getString("appId"), extras.getString("appKey"),
            extras.getString("workflowId"), extras.getString("transactionId")
        )
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        (extras.getSerializable("inputs") as? HashMap<String, Any?>)?.let { config.setInputs(it) }
        return config
    }
}
