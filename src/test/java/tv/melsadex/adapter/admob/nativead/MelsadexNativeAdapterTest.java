/*
 * Creates the adapter by reflection and sends it one native request through hand-made listener and
 * request objects, recording each callback as a string. The test then idles the main looper so
 * that posted callbacks arrive before it destroys the adapter and compares the recorded list. A
 * valid request comes back as a single no fill with code 3. A missing placement id or a non-native
 * request is rejected with code 1.
 */
package tv.melsadex.adapter.admob.nativead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AdMob mediation asks the Melsadex adapter for a native ad; the answer comes back through AdMob's listener. */
@RunWith(RobolectricTestRunner.class)
public class MelsadexNativeAdapterTest {

    /** What AdMob's listener receives for one request, made as mediation makes it: the adapter created by class name. */
    private static List<String> request(String placementId, boolean nativeRequested, Bundle extras) throws Exception {
        List<String> answers = new ArrayList<>();
        // Loading the class by name keeps the test compiled against CustomEventNative only, so a
        // missing or renamed adapter class fails here with ClassNotFoundException.
        CustomEventNative adapter = (CustomEventNative) Class.forName("tv.melsadex.adapter.admob.nativead.MelsadexNativeAdapter")
                .getDeclaredConstructor().newInstance();
        adapter.requestNativeAd(RuntimeEnvironment.getApplication(), new CustomEventNativeListener() {
            @Override
            public void onAdLoaded(UnifiedNativeAdMapper mapper) {
                answers.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                // AdError.toString gives the "Code: n, Message: m, Domain: d" form that the
                // expected strings below are written in.
                answers.add(error.toString());
            }
        }, placementId, new NativeMediationAdRequest() {
            @Override
            public boolean isUnifiedNativeAdRequested() {
                // Answers with the test's flag, so passing false drives the non-native rejection
                // in the second test.
                return nativeRequested;
            }

            @Override
            public NativeAdOptions getNativeAdRequestOptions() {
                // No native options are supplied, so each request is made with null options.
                return null;
            }
        }, extras);
        // Callbacks posted to the main looper run only when it is idled; without this step the
        // list could still be empty when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.onDestroy();
        return answers;
    }

    @Test
    public void nativeRequestReachesTheSdkAndItsNoFillComesBackAsAdMobNoFill() throws Exception {
        Bundle extras = new Bundle();
        // The extras carry listener_key; the expected no-fill message must name the placement id
        // that was passed, 42.
        extras.putString("listener_key", "publisher");
        assertEquals(List.of("Code: 3, Message: No fill for placement 42, Domain: MelsadexNativeAdapter"), request("42", true, extras));
    }

    @Test
    public void requestWithoutAPlacementIdOrNotNativeIsInvalid() throws Exception {
        // Each call builds a fresh adapter, so the two rejections share no state; both pass null
        // extras.
        assertEquals(List.of("Code: 1, Message: PID is null. aborted., Domain: MelsadexNativeAdapter"), request(null, true, null));
        assertEquals(List.of("Code: 1, Message: Request is not a native one, Domain: MelsadexNativeAdapter"), request("42", false, null));
    }
}
