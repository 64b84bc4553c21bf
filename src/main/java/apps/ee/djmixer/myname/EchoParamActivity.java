/*
 * Loads one echo value from EchoSettings into the field, and on Save writes the trimmed text back
 * to the matching static field and finishes. The caller learns of the change only by reading
 * EchoSettings again, which a voice screen does after it resumes.
 */
package apps.ee.djmixer.myname;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Edits one echo value, chosen by the extra "param": 1 in gain, 2 out gain, 3 delay, 4 decay. Save
 * stores it in EchoSettings and closes.
 */
public class EchoParamActivity extends AppCompatActivity {

    /**
     * The echo rows of the voice screens, in "param" order.
     */
    static final List<Integer> ROWS = Arrays.asList(R.id.ingain_rel, R.id.outgain_rel, R.id.delay_rel, R.id.decay_rel);

    int param;
    EditText valueText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_echo_param);
        // A missing extra falls back to 1, the in gain. param must stay within 1 to 4, because it
        // indexes values at param - 1: for example, 4 reads decay at index 3.
        param = getIntent().getIntExtra("param", 1);
        valueText = findViewById(R.id.paramValue);
        String[] values = {EchoSettings.inGain, EchoSettings.outGain, EchoSettings.delay, EchoSettings.decay};
        valueText.setText(values[param - 1]);
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed but not checked, so an empty or non-numeric entry is stored
                // exactly as typed.
                String value = valueText.getText().toString().trim();
                switch (param) {
                    case 1:
                        EchoSettings.inGain = value;
                        break;
                    case 2:
                        EchoSettings.outGain = value;
                        break;
                    case 3:
                        EchoSettings.delay = value;
                        break;
                    case 4:
                        EchoSettings.decay = value;
                        break;
                }
                finish();
            }
        });
    }
}
