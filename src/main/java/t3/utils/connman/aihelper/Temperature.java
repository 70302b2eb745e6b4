/*
 * Defines four preset temperature levels. Each pairs the display text shown in the temperature
 * combo with a numeric value between 0.1 and 2.0.
 */
package t3.utils.connman.aihelper;

public enum Temperature {
    LOW("Low", 0.1),
    MEDIUM("Medium", 1.0),
    HIGH("High", 1.7),
    MAXIMUM("Maximum", 2.0);

    private final String temperatureString;
    private final Double temperature;

    Temperature(String temperatureString, Double temperature) {
        this.temperatureString = temperatureString;
        this.temperature = temperature;
    }

    public Double getTemperature() {return temperature;}
    public String getTemperatureString() {return temperatureString;}
}
