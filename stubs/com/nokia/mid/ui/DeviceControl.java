package com.nokia.mid.ui;

// Stand-in for Nokia's vibra API (a device, not served by any registry):
// it prints the vibration it was asked for.
public class DeviceControl {

    public static void startVibra(int intensity, int duration) {
        System.out.println("vibra: intensity " + intensity + ", duration " + duration + " ms");
    }
}
