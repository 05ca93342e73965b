/*
 * Connects and checks that the link alarm is clear and the state STOPPED. Stopping the device must
 * then log DISCONNECTED!, raise the alarm and turn the readings UNKNOWN. A restart must log a
 * second line of exactly CONNECTED! and restore the readings.
 */
import org.junit.jupiter.api.Test;

class ConnectionTest {

	@Test
	void connectsLosesTheDeviceAndReconnects() throws Exception {
		Harness.connect("1111 2222 3333");
		MonitorInterface m = Harness.monitor;
		Harness.waitIcon(m.widgetAlarmCom, "noAlarm.gif");
		Harness.waitText(m.widgetStateStopStart, "STOPPED");

		Harness.stopDevice();
		Harness.waitFor("DISCONNECTED!", 30, () -> m.messages.getText().contains("DISCONNECTED!"));
		Harness.waitIcon(m.widgetAlarmCom, "alarm.gif");
		Harness.waitText(m.textMeasurement0, "UNKNOWN");
		Harness.waitText(m.widgetStateStopStart, "UNKNOWN");

		Harness.startDevice("1111 2222 3333");
		Harness.waitFor("CONNECTED! again", 60, () -> m.messages.getText().lines().filter("CONNECTED!"::equals).count() == 2);
		Harness.waitIcon(m.widgetAlarmCom, "noAlarm.gif");
		Harness.waitText(m.textMeasurement0, "0.000");
	}
}
