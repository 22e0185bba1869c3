package co.belrabex.hypersnapsdk.helpers;

/** The motion-sensor recording that runs while a capture screen is open. */
public interface HvSensorBiometrics {
    void pause();

    void resume();

    void stop();
}
