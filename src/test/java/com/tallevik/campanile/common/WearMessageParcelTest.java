/*
 * Robolectric tests checking that the watch request and response objects come back intact after
 * ParcelableUtils turns them into bytes and back. Robolectric supplies a working Parcel on the
 * JVM, which these round trips need.
 */
package com.tallevik.campanile.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallevik.campanile.common.config.Constants;
import com.tallevik.campanile.common.model.Error;
import com.tallevik.campanile.common.model.HotelCode;
import com.tallevik.campanile.common.requests.WearMessageRequest;
import com.tallevik.campanile.common.responses.WearMessageResponse;
import com.tallevik.campanile.common.utils.ParcelableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The watch's messages survive the byte form they travel in between watch and phone. */
@RunWith(RobolectricTestRunner.class)
public class WearMessageParcelTest {

    @Test
    public void requestRoundTrip() {
        // The request is built with null as its second constructor argument, and only requestCode
        // is checked after the round trip.
        byte[] bytes = ParcelableUtils.marshall(new WearMessageRequest(Constants.REQUEST_CODE_GET_RESERVATION, null));
        WearMessageRequest back = ParcelableUtils.unmarshall(bytes, WearMessageRequest.CREATOR);
        assertEquals(Constants.REQUEST_CODE_GET_RESERVATION, back.requestCode);
    }

    @Test
    public void responseWithDataAndWithError() {
        HotelCode code = new HotelCode();
        code.code = "PAR01";
        // Success case: the data class travels with the data, so the unmarshalled side can rebuild
        // a HotelCode. The raw-typed result needs the cast to read its code.
        WearMessageResponse<HotelCode> ok = new WearMessageResponse<HotelCode>(7, HotelCode.class, code);
        WearMessageResponse back = ParcelableUtils.unmarshall(ParcelableUtils.marshall(ok), WearMessageResponse.CREATOR);
        assertTrue(back.isSuccess());
        assertEquals(HotelCode.class, back.dataClass);
        assertEquals("PAR01", ((HotelCode) back.data).code);

        // Error case: the same first argument, but built with an Error instead of data. After the
        // round trip, success is false, data is null and the error is kept.
        WearMessageResponse failed = new WearMessageResponse(7, Error.NO_RESULT);
        back = ParcelableUtils.unmarshall(ParcelableUtils.marshall(failed), WearMessageResponse.CREATOR);
        assertFalse(back.isSuccess());
        assertNull(back.data);
        assertEquals(Error.NO_RESULT, back.error);
    }
}
