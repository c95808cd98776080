package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.caldalia.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks of the seller's form: each wrong field is refused and its error shown. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final TextInputLayout layout = new TextInputLayout(context);

    @Test
    public void peselAndNipPassOnlyWithTheirCheckDigit() {
        assertTrue(AppSettings.validatePesel(field("44051401359"), "bad PESEL", layout));
        assertNull(layout.getError());
        assertFalse(AppSettings.validatePesel(field("44051401358"), "bad PESEL", layout));
        assertEquals("bad PESEL", layout.getError().toString());
        assertFalse(AppSettings.validatePesel(field("4405140135"), "bad PESEL", layout));
        assertFalse(AppSettings.validatePesel(field("4405140135a"), "bad PESEL", layout));

        assertTrue(AppSettings.validateNip(field("123-456-32-18"), "bad NIP", layout));
        assertFalse(AppSettings.validateNip(field("1234563219"), "bad NIP", layout));
        assertFalse(AppSettings.validateNip(field("123456321"), "bad NIP", layout));
        // a weighted sum of 10 modulo 11 has no check digit
        assertFalse(AppSettings.validateNip(field("1002000000"), "bad NIP", layout));
    }

    @Test
    public void namesNeedALetterAndPostCodesTheirDash() {
        assertTrue(AppSettings.validateName(field("Anna-Maria O'Neil"), "bad name", layout));
        assertTrue(AppSettings.validateName(field("Nowak & Syn 2"), "bad name", layout));
        assertFalse(AppSettings.validateName(field("J"), "bad name", layout));
        assertFalse(AppSettings.validateName(field("123"), "bad name", layout));
        assertFalse(AppSettings.validateName(field("Jan!"), "bad name", layout));
        assertEquals("bad name", layout.getError().toString());

        assertTrue(AppSettings.validatePostCode(field("00-950"), "bad post code", layout));
        assertFalse(AppSettings.validatePostCode(field("00950"), "bad post code", layout));
        assertFalse(AppSettings.validatePostCode(field("000-95"), "bad post code", layout));
    }

    @Test
    public void aWrongEmailIsRefusedAndHoldsBackNext() {
        Button next = new Button(context);
        assertTrue(AppSettings.validateEmail(field(" jan.kowalski@example.com "), "bad e-mail", layout, next));
        assertTrue(next.isEnabled());
        assertFalse(AppSettings.validateEmail(field("jan.kowalski@example"), "bad e-mail", layout, next));
        assertFalse(next.isEnabled());
        assertEquals("bad e-mail", layout.getError().toString());

        EditText email = field("anna.nowak@");
        assertFalse(AppSettings.isValidEmail(email, "bad e-mail"));
        assertEquals("bad e-mail", email.getError().toString());
        email.setText("anna.nowak@example.com");
        assertTrue(AppSettings.isValidEmail(email, "bad e-mail"));
        assertNull(email.getError());
        assertFalse(AppSettings.isValidEmail(field(""), "bad e-mail"));
    }

    @Test
    public void aFormIsEmptyUntilAFieldHoldsTextOrADocumentTypeIsPicked() {
        Spinner documentType = new Spinner(context);
        documentType.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new String[]{"Proof of identity", "Passport"}));
        EditText street = field("  ");

        assertTrue(AppSettings.isResidentialFormEmpty(field(""), street, documentType, field("")));
        street.setText("Marszałkowska");
        assertFalse(AppSettings.isResidentialFormEmpty(field(""), street, documentType, field("")));
        street.setText("");
        documentType.setSelection(1);
        assertFalse(AppSettings.isCommercialFormEmpty(field(""), street, field(""), documentType));
    }

    private EditText field(String text) {
        EditText field = new EditText(context);
        field.setText(text);
        return field;
    }
}
