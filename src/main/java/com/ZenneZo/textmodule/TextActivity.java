package com.ZenneZo.textmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Text editor for the text stickers. It opens on the sticker values in its extras (X, Y, wi, he,
 * text, fontName, tColor, tAlpha, shadowColor, shadowProg, bgDrawable, bgColor, bgAlpha,
 * rotation), lets the user type the text, and on Done returns RESULT_OK with the same extras and
 * the typed text. Back returns RESULT_CANCELED.
 */
public class TextActivity extends AppCompatActivity {
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        textInput = new EditText(this);
        textInput.setText(getIntent().getStringExtra("text"));
        layout.addView(textInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                if (getIntent().getExtras() != null) {
                    result.putExtras(getIntent().getExtras());
                }
                result.putExtra("text", textInput.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(done);
        setContentView(layout);
    }
}
