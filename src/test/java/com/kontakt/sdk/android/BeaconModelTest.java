/*
 * Checks the beacon models. ImageResponse goes through Gson with the portal adapters and back,
 * including reads with unknown keys and missing required fields. Polygon, TrafficLine and
 * SoapDispenserTelemetry go through a Parcel, and TrafficLine is parsed from hex.
 * BroadcastReceiverUtils must register a receiver and reject a null context or receiver.
 */
package com.kontakt.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kontakt.sdk.android.ble.spec.DispenserConfiguration;
import com.kontakt.sdk.android.ble.spec.SoapDispenserTelemetry;
import com.kontakt.sdk.android.cloud.adapter.PortalBeamPojosFactoryProvider;
import com.kontakt.sdk.android.common.model.Image;
import com.kontakt.sdk.android.common.model.ImageResponse;
import com.kontakt.sdk.android.common.model.Polygon;
import com.kontakt.sdk.android.common.model.PolygonPoint;
import com.kontakt.sdk.android.common.model.TrafficLine;
import com.kontakt.sdk.android.common.util.BroadcastReceiverUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconModelTest {

  /**
   * Models that the portal factory handles are read and written by its adapters.
   */
  private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PortalBeamPojosFactoryProvider()).create();

  private static Polygon polygon(int x) {
    // A random id and two points; polygon(1) gives (1,2) and (4,4).
    return new Polygon(UUID.randomUUID(), Arrays.asList(new PolygonPoint(x, 2), new PolygonPoint(x + 3, 4)));
  }

  @Test
  public void imageResponseGoesToJsonAndBackEqual() {
    Image image = new Image(new Date(1700000000000L), "cG5n", "cmF3", "Y2Fs", Arrays.asList(polygon(1), polygon(5)));
    ImageResponse response = new ImageResponse("beam-1", image);

    String json = gson.toJson(response);

    // Each name must appear as a JSON key, so renaming a serialized field fails here.
    for (String key : new String[] {"uniqueId", "image", "captured", "content", "raw", "calibration", "recognitionBoxes", "id", "polygon"}) {
      assertTrue(key, json.contains("\"" + key + "\":"));
    }
    // After reading back, equality is required, not just the presence of the keys.
    assertEquals(response, gson.fromJson(json, ImageResponse.class));
  }

  @Test
  public void readingSkipsUnknownKeysAndRequiresTheIdAndBoxes() {
    String point = "{\"x\":1,\"y\":2}";
    // The fixed id new UUID(0, 1) keeps the expected value predictable. The extra, other and more
    // keys must be skipped.
    String box = "{\"id\":\"" + new UUID(0, 1) + "\",\"extra\":[1],\"polygon\":[" + point + "]}";
    ImageResponse read = gson.fromJson(
        "{\"uniqueId\":\"b\",\"other\":{\"a\":1},\"image\":{\"raw\":\"r\",\"more\":true,\"recognitionBoxes\":[" + box + "]}}",
        ImageResponse.class);
    // The absent image fields (captured, content and calibration) read back as null.
    assertEquals(new ImageResponse("b", new Image(null, null, "r", null,
        Arrays.asList(new Polygon(new UUID(0, 1), Arrays.asList(new PolygonPoint(1, 2)))))), read);

    // A response with no uniqueId throws NullPointerException.
    assertThrows(NullPointerException.class,
        () -> gson.fromJson("{\"image\":{\"recognitionBoxes\":[]}}", ImageResponse.class));
    // An image with no recognitionBoxes throws as well.
    assertThrows(NullPointerException.class,
        () -> gson.fromJson("{\"uniqueId\":\"b\",\"image\":{\"raw\":\"r\"}}", ImageResponse.class));
    // A JSON null yields null, not an exception.
    assertNull(gson.fromJson("null", ImageResponse.class));
    assertNull(gson.fromJson("null", Polygon.class));
  }

  private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
    Parcel parcel = Parcel.obtain();
    value.writeToParcel(parcel, 0);
    // Rewinds to the start; reading from the write position would find no data.
    parcel.setDataPosition(0);
    return creator.createFromParcel(parcel);
  }

  @Test
  public void modelsComeBackEqualFromAParcel() {
    Polygon polygon = polygon(7);
    assertEquals(polygon, throughParcel(polygon, Polygon.CREATOR));
    TrafficLine line = new TrafficLine(1, 2, 3, 4);
    assertEquals(line, throughParcel(line, TrafficLine.CREATOR));
    // Every constructor argument, including a set and a single DispenserConfiguration, must
    // survive the parcel.
    SoapDispenserTelemetry telemetry = new SoapDispenserTelemetry(
        12345, 80, 3, 3120, 2, EnumSet.of(DispenserConfiguration.SINGLE_DOSE), DispenserConfiguration.DOUBLE_DOSE, 5, 42);
    assertEquals(telemetry, throughParcel(telemetry, SoapDispenserTelemetry.CREATOR));
  }

  @Test
  public void trafficLineReadsFourHexBytes() {
    // Each pair of hex digits is one value: 0A is 10, 14 is 20, FF is 255 and 00 is 0.
    assertEquals(new TrafficLine(10, 20, 255, 0), TrafficLine.fromHexString("0A14FF00"));
    // Seven digits leave the last pair short, which throws StringIndexOutOfBoundsException.
    assertThrows(StringIndexOutOfBoundsException.class, () -> TrafficLine.fromHexString("0A14FF0"));
  }

  @Test
  public void registerReceiverDeliversMatchingBroadcasts() {
    Context context = RuntimeEnvironment.getApplication();
    List<String> received = new ArrayList<>();
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        received.add(intent.getAction());
      }
    };
    BroadcastReceiverUtils.registerReceiver(context, receiver, new IntentFilter("beacon.FOUND"));
    context.sendBroadcast(new Intent("beacon.FOUND"));
    context.sendBroadcast(new Intent("beacon.LOST"));
    // Idling the main looper delivers the broadcasts; only beacon.FOUND matches the filter.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("beacon.FOUND"), received);

    // A null context or a null receiver throws IllegalStateException.
    assertThrows(IllegalStateException.class,
        () -> BroadcastReceiverUtils.registerReceiver(null, receiver, new IntentFilter("beacon.FOUND")));
    assertThrows(IllegalStateException.class,
        () -> BroadcastReceiverUtils.registerReceiver(context, null, new IntentFilter("beacon.FOUND")));
  }
}
