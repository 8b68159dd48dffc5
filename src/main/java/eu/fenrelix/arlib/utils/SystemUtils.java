package eu.fenrelix.arlib.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Facts about the device the library runs on.
 */
public class SystemUtils {

	/**
	 * Maximum clock of the first core, in kHz, as the Linux cpufreq driver publishes it.
	 */
	static final String CPU_MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

	/**
	 * Returned when the clock cannot be read. It is the value Globals holds before any
	 * measurement, so an unknown CPU is treated exactly as the app treats it before start-up.
	 */
	public static final int DEFAULT_MAX_CPU_MHZ = 1100;

	/**
	 * The CPU's maximum clock in MHz. Example: a file holding 1512000 (kHz) gives 1512. A missing,
	 * unreadable or malformed file gives DEFAULT_MAX_CPU_MHZ.
	 */
	public static int getMaxCPUFreqMHz() {
		int ret = DEFAULT_MAX_CPU_MHZ;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(CPU_MAX_FREQ_FILE));
			String line = reader.readLine();
			if (line != null)
				ret = (int) (Long.parseLong(line.trim()) / 1000);
		} catch (Exception ex) {
			ret = DEFAULT_MAX_CPU_MHZ;
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception ex) {
				// nothing to release
			}
		}
		return ret;
	}

}
