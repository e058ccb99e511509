package com.braradex.braradex.webtv.models;

/**
 * One day of the weather forecast (apiv2/weather/forecast): date "yyyy-MM-dd", main.temp in °C and
 * weather.icon, the code that names the drawable weather_<icon>.
 */
public class WeatherResponse {
    public String date;
    public String city;
    public Main main;
    public Weather weather;

    public static class Main {
        public double temp;
    }

    public static class Weather {
        public String icon;
    }
}
