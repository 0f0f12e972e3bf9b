package com.minebex.overlay.emotions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

/**
 * Asks for the text of a text sticker, its colour and its font. Done returns "Text", "Color" (the
 * colour that the chosen colour button is written in) and "Font" (the system font family that the
 * chosen font button names); an empty text returns nothing and says why.
 */
public class TextFormatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_format);
    }

    public void done(View view) {
        String text = ((EditText) findViewById(R.id.text)).getText().toString();
        if (text.trim().isEmpty()) {
            Toast.makeText(this, "Type a text first", Toast.LENGTH_SHORT).show();
            return;
        }
        RadioButton color = (RadioButton) findViewById(((RadioGroup) findViewById(R.id.colors)).getCheckedRadioButtonId());
        RadioButton font = (RadioButton) findViewById(((RadioGroup) findViewById(R.id.fonts)).getCheckedRadioButtonId());
        setResult(RESULT_OK, new Intent().putExtra("Text", text)
                .putExtra("Color", color.getCurrentTextColor())
                .putExtra("Font", font.getText().toString()));
        finish();
    }
}
