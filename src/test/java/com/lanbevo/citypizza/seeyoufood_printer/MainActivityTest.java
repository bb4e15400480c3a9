/*
 * Clicks each home button in turn, checks that it started its matching screen, and then builds
 * that screen from the intent so that its creation runs too. No AppHarness rule is used, so
 * loadAll's request goes to whatever urlService Utility holds and its reply is not awaited.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanbevo.citypizza.seeyoufood_printer.Tavoli.PannelloTavoliActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.AiutoActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.OrdiniActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.ProdottiActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.ScontiActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.bttOrdini, R.id.bttProdotti, R.id.bttSconti, R.id.bttAiuto, R.id.bttTavoli};
        List<Class<? extends Activity>> screens = Arrays.asList(OrdiniActivity.class, ProdottiActivity.class, ScontiActivity.class, AiutoActivity.class, PannelloTavoliActivity.class);
        // buttons[i] must open screens.get(i); the two arrays pair by index.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // The intent is read after each click, because getNextStartedActivity consumes one
            // intent per call.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            Robolectric.buildActivity(screens.get(i), started).setup();
        }
    }
}
