/*
 * Registers fake AVC codecs with Robolectric's codec list and checks when
 * NativeLib.isH2641080pSupported reports 1080p support: an encoder never counts, a decoder whose
 * only level is 3.1 is too low, and a decoder at level 4 is enough.
 */
package com.lanrevo.nativelib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeLibTest {
    /**
     * Builds a codec for 1920x1080 AVC video with a single High profile level entry and the
     * flexible YUV420 color format; the encoder flag goes on both the codec info and its
     * capabilities so the two agree.
     */
    private static MediaCodecInfo avcCodec(String name, boolean encoder, int level) {
        CodecProfileLevel profileLevel = new CodecProfileLevel();
        profileLevel.profile = CodecProfileLevel.AVCProfileHigh;
        profileLevel.level = level;
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setIsEncoder(encoder)
                        .setProfileLevels(new CodecProfileLevel[]{profileLevel})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build();
    }

    @Test
    public void onlyAnAvcDecoderAtLevel4CountsFor1080p() {
        // Level 5.1 is offered here only by the encoder, so the false result shows encoders are
        // ignored however high their level.
        ShadowMediaCodecList.addCodec(avcCodec("avc.encoder", true, CodecProfileLevel.AVCLevel51));
        ShadowMediaCodecList.addCodec(avcCodec("avc.decoder.low", false, CodecProfileLevel.AVCLevel31));
        assertFalse(NativeLib.isH2641080pSupported());

        // MediaCodecList keeps the codecs it first read until the shadow is reset
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(avcCodec("avc.decoder", false, CodecProfileLevel.AVCLevel4));
        assertTrue(NativeLib.isH2641080pSupported());
    }
}
