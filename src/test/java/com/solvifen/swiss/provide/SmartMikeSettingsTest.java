/*
 * Connects one SmartMike at index 0 and registers a single Events object as every settings
 * listener, so all reports end up as lines of text in log. roundTrip clears the log, applies a
 * setting and waits until each expected line is present. The lines may arrive in any order, and
 * extra lines don't fail the check. sent handles the settings that have no report: it waits for a
 * matching code, id and value in the microphone's own command log. The button test runs the other
 * way: the microphone presses a button and the matching line must arrive through a listener.
 */
package com.solvifen.swiss.provide;

import com.solvifen.swiss.provide.enums.ANSLevel;
import com.solvifen.swiss.provide.enums.BandG;
import com.solvifen.swiss.provide.enums.EarSetMode;
import com.solvifen.swiss.provide.enums.LightArrayState;
import com.solvifen.swiss.provide.enums.LightState;
import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.PressQuickset;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.provide.enums.SoundEffect;
import com.solvifen.swiss.provide.enums.SpkPresetEQ;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.provide.listeren.LightArrayPatternListener;
import com.solvifen.swiss.provide.listeren.MonitorListener;
import com.solvifen.swiss.provide.listeren.OnAgcListener;
import com.solvifen.swiss.provide.listeren.OnAnsListener;
import com.solvifen.swiss.provide.listeren.OnButtonEventListener;
import com.solvifen.swiss.provide.listeren.OnDevocalListener;
import com.solvifen.swiss.provide.listeren.OnEQListener;
import com.solvifen.swiss.provide.listeren.OnEarSetModeListener;
import com.solvifen.swiss.provide.listeren.OnEffectListener;
import com.solvifen.swiss.provide.listeren.OnGainListener;
import com.solvifen.swiss.provide.listeren.OnJackStatusListener;
import com.solvifen.swiss.provide.listeren.OnReverberListener;
import com.solvifen.swiss.provide.listeren.OnSwissListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.enums.ButtonEvent;
import app.enums.CommandType;
import app.enums.HearingAidSwitch;
import app.enums.LedFeature;
import app.enums.LightEffect;
import app.enums.MicModel;
import replacement.smartmike.SmartMike;

/**
 * Each setting goes to the device, and the device's report of it comes back to its listener; one
 * round trip for each report the SDK reads, and the settings no report answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartMikeSettingsTest {

    private SmartMikeRig rig;
    private SmartMike mike;
    /**
     * Copy-on-write, because listener callbacks add lines while the test thread checks
     * containsAll.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        rig = new SmartMikeRig();
        // OnyxGO has every effect the SDK knows
        mike = rig.connect("12:FC:08:01:00:01", "Onyx", new SmartMike(MicModel.M_MIKE_LOUD.getCode(), "0.4.32", "SMK2024000000001", 3460), 0);
        // One Events object serves all thirteen listener setters below, so every report lands in
        // log.
        Events events = new Events();
        rig.sdk.setOnAgcListener(events);
        rig.sdk.setOnAnsListener(events);
        rig.sdk.setOnGainListener(events);
        rig.sdk.setOnEQListener(events);
        rig.sdk.setOnReverberListener(events);
        rig.sdk.setOnEffectListener(events);
        rig.sdk.setOnDevocalListener(events);
        rig.sdk.setMonitorListener(events);
        rig.sdk.setLightArrayPatternListener(events);
        rig.sdk.setEarSetListener(events);
        rig.sdk.setOnButtonEventListener(events);
        rig.sdk.setOnJaceStatusListener(events);
        rig.sdk.setOnSwissListener(events);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * Clearing first stops lines from an earlier setting from satisfying this wait. A setting with
     * two expected reports passes only once both have arrived.
     */
    private void roundTrip(Runnable setting, String... events) {
        log.clear();
        setting.run();
        SmartMikeRig.waitFor(() -> log.containsAll(List.of(events)));
    }

    private void sent(CommandType type, int id, int value) {
        // c[0], c[1] and c[2] of a logged command are its code, id and value. The whole history is
        // searched, so the order in which the unanswered settings arrive doesn't matter.
        SmartMikeRig.waitFor(() -> mike.received().stream().anyMatch(c -> c[0] == type.getCode() && c[1] == id && c[2] == value));
    }

    @Test
    public void settingsComeBackToTheirListeners() {
        roundTrip(() -> rig.sdk.setAgc(State.OPEN, 0), "agc true 0");
        // ANS reports twice: once for its on state and once for its level.
        roundTrip(() -> rig.sdk.setAns(ANSLevel.MEDIUM, 0), "ans true 0", "ansLevel MEDIUM 0");
        roundTrip(() -> rig.sdk.setMicEffect(60, 0), "gain 60 0");
        roundTrip(() -> rig.sdk.setMicEQ(MicPresetEQ.PRESET_2, 0), "micEq PRESET_2 0");
        // Setting the third band to -4 is reported as the whole five-band array, with only that
        // entry changed from 0.
        roundTrip(() -> rig.sdk.setMicBandG(BandG.BAND3_G, -4, 0), "micBands [0, 0, -4, 0, 0] 0");
        roundTrip(() -> rig.sdk.setSpkEQ(SpkPresetEQ.PRESET_1, 0), "spkEq PRESET_1 0");
        roundTrip(() -> rig.sdk.setReverber(40, 0), "reverb 40 0");
        // The effect listener reports a plain int rather than the SoundEffect value.
        roundTrip(() -> rig.sdk.setSoundEffect(SoundEffect.KTV, 0), "effect 7 0");
        roundTrip(() -> rig.sdk.setSnapDevocal(State.OPEN, 0), "devocal true 0");
        // The record mode comes back through the devocal listener, as false for NORMAL_CLOSE.
        roundTrip(() -> rig.sdk.setRecordMode(RecordMode.NORMAL_CLOSE, 0), "devocal false 0");
        roundTrip(() -> rig.sdk.setMonitor(50, 0), "monitor 50 0");
        roundTrip(() -> rig.sdk.setMonitorMute(State.OPEN, 0), "mute true 0");
        // The light array pattern is likewise reported as a plain int.
        roundTrip(() -> rig.sdk.setLightArrayState(LightArrayState.DYNAMIC_COLORED, 0), "lights 4 0");
        // setEarSetSetting goes out without a wait of its own. The next round trip expects both
        // the single mode and a one-entry array of modes.
        rig.sdk.setEarSetSetting(EarSetMode.MODE_SOLO, 0);
        roundTrip(() -> rig.sdk.setEarSetMode(EarSetMode.MODE_SOLO, 0), "earSet MODE_SOLO 0", "earSets [MODE_SOLO] 0");

        // These settings get no report, so they are sent back to back and then looked up in the
        // microphone's command log.
        rig.sdk.setMusicMix(State.OPEN, 0);
        rig.sdk.setLightState(LightState.TWINKLE, 0);
        rig.sdk.setSinglePressEvent(PressQuickset.PLAY_EVENT, 0);
        rig.sdk.setVoicePrompt(State.OPEN, 0);
        rig.sdk.setHearingAid(State.OPEN, 0);
        sent(CommandType.EFFECT_PARAM, 1, 100);
        // The LED pattern goes out as LightEffect.TWINKLE's code under the LED_PATTERN id. The
        // quickset uses PressQuickset's value rather than a code.
        sent(CommandType.EXTEND_PARAMTERS, LedFeature.LED_PATTERN.getCode(), LightEffect.TWINKLE.getCode());
        sent(CommandType.EXTEND_PARAMTERS, LedFeature.SINGLE_PRESS_QUICKSET.getCode(), PressQuickset.PLAY_EVENT.getValue());
        // State.OPEN goes out as 1 for both the voice prompt and the hearing aid.
        sent(CommandType.EXTEND_PARAMTERS, LedFeature.VOICE_PROMPT.getCode(), 1);
        sent(CommandType.HEARING_AID, HearingAidSwitch.HEAR_AID_ON_OFF.getCode(), 1);
    }

    @Test
    public void buttonEventsReachTheirListeners() {
        // The microphone takes the ButtonEvent's ordinal; a single press reaches OnSwissListener's
        // onSinglePress.
        roundTrip(() -> mike.press(ButtonEvent.SINGLE_PRESS.ordinal()), "single 0");
        roundTrip(() -> mike.press(ButtonEvent.BUTTON_DOWN.ordinal()), "button true 0");
        // One jack event yields two reports: jack status false and mic active false.
        roundTrip(() -> mike.press(ButtonEvent.JACK_IN.ordinal()), "jack false 0", "micActive false 0");
    }

    /**
     * Implements all thirteen listener interfaces and turns each callback into one line of text in
     * log.
     */
    private final class Events implements OnAgcListener, OnAnsListener, OnGainListener, OnEQListener, OnReverberListener,
            OnEffectListener, OnDevocalListener, MonitorListener, LightArrayPatternListener, OnEarSetModeListener,
            OnButtonEventListener, OnJackStatusListener, OnSwissListener {

        /**
         * Joins the parts with single spaces using their string forms, so add("gain", 60, 0) logs
         * "gain 60 0".
         */
        private void add(Object... event) {
            StringBuilder text = new StringBuilder();
            for (Object part : event) {
                text.append(text.length() == 0 ? "" : " ").append(part);
            }
            log.add(text.toString());
        }

        public void onAgcState(boolean enabled, int index) {
            add("agc", enabled, index);
        }

        public void onAnsLevel(ANSLevel level, int index) {
            add("ansLevel", level, index);
        }

        public void onAnsState(boolean enabled, int index) {
            add("ans", enabled, index);
        }

        public void onLeftGain(int gain, int index) {
            add("left", gain, index);
        }

        public void onRightGain(int gain, int index) {
            add("right", gain, index);
        }

        public void onBothGain(int gain, int index) {
            add("gain", gain, index);
        }

        public void micEQChange(MicPresetEQ mode, int index) {
            add("micEq", mode, index);
        }

        public void spkEQChange(SpkPresetEQ mode, int index) {
            add("spkEq", mode, index);
        }

        public void micEQArrayChanged(int[] gains, int index) {
            // Arrays.toString lets the array be compared as text, for example [0, 0, -4, 0, 0].
            add("micBands", Arrays.toString(gains), index);
        }

        public void onReverber(int reverb, int index) {
            add("reverb", reverb, index);
        }

        public void effectChange(int effect, int index) {
            add("effect", effect, index);
        }

        public void onDevocal(boolean enabled, int index) {
            add("devocal", enabled, index);
        }

        public void onMonitor(int level, int index) {
            add("monitor", level, index);
        }

        public void onMonitorMute(boolean mute, int index) {
            add("mute", mute, index);
        }

        public void onLightArrayPattern(int pattern, int index) {
            add("lights", pattern, index);
        }

        public void onEarSetModeChanged(EarSetMode mode, int index) {
            add("earSet", mode, index);
        }

        public void onEarSetModeArray(EarSetMode[] modes, int index) {
            add("earSets", Arrays.toString(modes), index);
        }

        public void onButtonPressed(boolean pressed, int index) {
            add("button", pressed, index);
        }

        public void OnJackStatus(boolean out, int index) {
            add("jack", out, index);
        }

        public void onMicActive(boolean active, int index) {
            add("micActive", active, index);
        }

        /**
         * The state and serial number callbacks log nothing, so connection reports never enter
         * log.
         */
        public void onDeviceState(String name, boolean connected, int index) {
        }

        public void onDeviceSn(String sn, int index) {
        }

        public void onDoublePress(int index) {
            add("double", index);
        }

        public void onSinglePress(int index) {
            add("single", index);
        }

        public void onRecord(int index) {
            add("record", index);
        }
    }
}
