// Stand-in for the public weather service, which cannot be reached here: a plain local server that
// works out an answer from the request (place, date and hour) in the JSON shape the weather models parse.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The weather service on 127.0.0.1. It answers POST {@link #getUrl()} + "KEY/geolookup/conditions/
 * forecast/astronomy/hourly/q/LAT,LON.json" (any key) for the place in /standin/places.csv nearest
 * LAT,LON, and ".../q/autoip.json" for the place the file gives the caller's address. The answer is
 * worked out for that place at the time of the request:
 * <ul>
 * <li>temperature: a yearly mean falling with latitude, a season that swings more the farther from
 * the equator (coldest around 19 January in the north, 19 July in the south), and a daily cycle
 * warmest at 15:00 local time, 10 degrees Celsius from low to high;</li>
 * <li>sky: a wetness in [0, 1) drawn from the place and date (and hour) picks clear, clouds or
 * precipitation; the temperature turns precipitation into snow, sleet or flurries below freezing
 * and into thunderstorms above 20 degrees Celsius;</li>
 * <li>sunrise and sunset by the sunrise equation, in the place's local time;</li>
 * <li>the moon's age and illuminated percent from the synodic month since the new moon of
 * 2000-01-06 18:14 UTC.</li>
 * </ul>
 * Keys are those the weather models' setters name: location, current_observation, forecast
 * (simpleforecast, four days), moon_phase (with the hemisphere too, which the app does not read)
 * and 24 hourly_forecast entries from the next full hour. Other requests get 404.
 */
public class WeatherServer extends StandInServer {

	private static final Pattern QUERY = Pattern
			.compile("/api/[^/]+/geolookup/conditions/forecast/astronomy/hourly/q/([^/]+)\\.json");
	private static final String AUTOIP = "autoip";
	private static final int FORECAST_DAYS = 4;
	private static final int FORECAST_HOURS = 24;

	private static final double DAILY_SWING = 5;
	private static final int WARMEST_HOUR = 15;
	private static final int COLDEST_DAY_OF_YEAR = 19;
	private static final double EARTH_RADIUS_KM = 6371;
	private static final double DAY_MILLIS = 86400000.0;
	/**
	 * 2000-01-01 12:00 UTC, the epoch of the sunrise equation.
	 */
	private static final long J2000_MILLIS = 946728000000L;
	/**
	 * The new moon of 2000-01-06 18:14 UTC.
	 */
	private static final long NEW_MOON_MILLIS = 947182440000L;
	private static final double SYNODIC_MONTH_DAYS = 29.530588853;

	private static final Map<String, String> CONDITIONS = new HashMap<String, String>();
	static {
		CONDITIONS.put("clear", "Clear");
		CONDITIONS.put("sunny", "Clear");
		CONDITIONS.put("partlycloudy", "Partly Cloudy");
		CONDITIONS.put("mostlycloudy", "Mostly Cloudy");
		CONDITIONS.put("cloudy", "Overcast");
		CONDITIONS.put("chancerain", "Chance of Rain");
		CONDITIONS.put("rain", "Rain");
		CONDITIONS.put("chancetstorms", "Chance of a Thunderstorm");
		CONDITIONS.put("tstorms", "Thunderstorm");
		CONDITIONS.put("flurries", "Snow Showers");
		CONDITIONS.put("chancesnow", "Chance of Snow");
		CONDITIONS.put("snow", "Snow");
		CONDITIONS.put("sleet", "Sleet");
	}

	private final ObjectMapper mapper = new ObjectMapper();
	private final List<Place> places = new ArrayList<Place>();
	/**
	 * Address prefixes and their place names, as listed in the data file.
	 */
	private final Map<String, String> addressPlaces = new HashMap<String, String>();

	private static class Place {
		String name;
		double latitude;
		double longitude;
		ZoneId zone;
	}

	private WeatherServer(int port) throws IOException {
		super(port);
		readPlaces();
	}

	/**
	 * Starts a server on port, or on a free port if port is 0.
	 */
	public static WeatherServer start(int port) throws IOException {
		WeatherServer weatherServer = new WeatherServer(port);
		weatherServer.server.start();
		return weatherServer;
	}

	/**
	 * Reads "place,name,latitude,longitude,zone" and "address,prefix,place name" lines; "#" starts a
	 * comment line.
	 */
	private void readPlaces() throws IOException {
		InputStream in = WeatherServer.class.getResourceAsStream("/standin/places.csv");
		if (in == null) {
			throw new IOException("/standin/places.csv is not on the class path");
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(",", -1);
				if (fields[0].equals("place")) {
					Place place = new Place();
					place.name = fields[1];
					place.latitude = Double.parseDouble(fields[2]);
					place.longitude = Double.parseDouble(fields[3]);
					place.zone = ZoneId.of(fields[4]);
					places.add(place);
				} else if (fields[0].equals("address")) {
					addressPlaces.put(fields[1], fields[2]);
				}
			}
		} finally {
			reader.close();
		}
	}

	@Override
	void handleApi(HttpExchange exchange) throws IOException {
		Matcher query = QUERY.matcher(exchange.getRequestURI().getPath());
		Place place = null;
		// Any key in the path is accepted here, while the public weather service checks the key it
		// is given.
		if (exchange.getRequestMethod().equals("POST") && query.matches()) {
			if (query.group(1).equals(AUTOIP)) {
				place = placeForAddress(exchange.getRemoteAddress().getAddress().getHostAddress());
			} else {
				place = nearestPlace(query.group(1));
			}
		}
		if (place == null) {
			send(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes("UTF-8"));
			return;
		}
		byte[] body = mapper.writeValueAsBytes(answer(place, ZonedDateTime.now(place.zone)));
		send(exchange, 200, "application/json; charset=UTF-8", body);
	}

	/**
	 * The place with the longest address prefix matching the address.
	 */
	private Place placeForAddress(String address) {
		String best = null;
		for (String prefix : addressPlaces.keySet()) {
			if (address.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		if (best == null) {
			return null;
		}
		for (Place place : places) {
			if (place.name.equals(addressPlaces.get(best))) {
				return place;
			}
		}
		return null;
	}

	/**
	 * The place at the shortest great-circle distance from "LAT,LON", or null if that is not two
	 * numbers.
	 */
	private Place nearestPlace(String latLon) {
		String[] parts = latLon.split(",");
		double latitude;
		double longitude;
		try {
			latitude = Math.toRadians(Double.parseDouble(parts[0]));
			longitude = Math.toRadians(Double.parseDouble(parts[1]));
		} catch (RuntimeException e) {
			return null;
		}
		Place nearest = null;
		double nearestKm = Double.MAX_VALUE;
		for (Place place : places) {
			double placeLatitude = Math.toRadians(place.latitude);
			double a = Math.pow(Math.sin((placeLatitude - latitude) / 2), 2) + Math.cos(latitude)
					* Math.cos(placeLatitude)
					* Math.pow(Math.sin((Math.toRadians(place.longitude) - longitude) / 2), 2);
			double km = 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(Math.min(1, a)));
			if (km < nearestKm) {
				nearest = place;
				nearestKm = km;
			}
		}
		return nearest;
	}

	private ObjectNode answer(Place place, ZonedDateTime now) {
		ObjectNode answer = mapper.createObjectNode();

		ObjectNode response = answer.putObject("response");
		response.put("version", "0.1");
		ObjectNode features = response.putObject("features");
		for (String feature : new String[] { "geolookup", "conditions", "forecast", "astronomy", "hourly" }) {
			features.put(feature, 1);
		}

		putPlace(answer.putObject("location"), place);

		ObjectNode current = answer.putObject("current_observation");
		putPlace(current.putObject("display_location"), place);
		double celsius = celsius(place, now);
		String icon = icon(wetness(place, now.toLocalDate(), now.getHour()), celsius, sunIsUp(place, now));
		current.put("observation_time", "Last Updated on "
				+ now.format(DateTimeFormatter.ofPattern("MMMM d, h:mm a z", Locale.US)));
		current.put("local_epoch", Long.toString(now.toEpochSecond()));
		current.put("local_tz_long", place.zone.getId());
		current.put("local_tz_offset", now.format(DateTimeFormatter.ofPattern("xx", Locale.US)));
		current.put("weather", CONDITIONS.get(icon));
		double tempF = Math.round(fahrenheit(celsius) * 10) / 10.0;
		double tempC = Math.round(celsius * 10) / 10.0;
		current.put("temperature_string", tempF + " F (" + tempC + " C)");
		current.put("temp_f", tempF);
		current.put("temp_c", tempC);
		current.put("icon", icon);

		ArrayNode days = answer.putObject("forecast").putObject("simpleforecast").putArray("forecastday");
		for (int i = 0; i < FORECAST_DAYS; i++) {
			LocalDate date = now.toLocalDate().plusDays(i);
			double mean = dailyMean(place, date);
			String dayIcon = icon(chance(place.name + "|" + date), mean, true);
			ObjectNode day = days.addObject();
			ObjectNode dayDate = day.putObject("date");
			dayDate.put("day", date.getDayOfMonth());
			dayDate.put("month", date.getMonthValue());
			dayDate.put("year", date.getYear());
			dayDate.put("weekday", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
			dayDate.put("tz_long", place.zone.getId());
			day.put("period", i + 1);
			day.put("high", degrees("fahrenheit", "celsius", mean + DAILY_SWING));
			day.put("low", degrees("fahrenheit", "celsius", mean - DAILY_SWING));
			day.put("conditions", CONDITIONS.get(dayIcon));
			day.put("icon", dayIcon);
		}

		ObjectNode moon = answer.putObject("moon_phase");
		double moonAge = ((now.toInstant().toEpochMilli() - NEW_MOON_MILLIS) / DAY_MILLIS) % SYNODIC_MONTH_DAYS;
		moon.put("percentIlluminated",
				Long.toString(Math.round(50 * (1 - Math.cos(2 * Math.PI * moonAge / SYNODIC_MONTH_DAYS)))));
		moon.put("ageOfMoon", Integer.toString((int) moonAge));
		moon.put("current_time", clock(now));
		moon.put("sunrise", clock(sunTime(place, now.toLocalDate(), true)));
		moon.put("sunset", clock(sunTime(place, now.toLocalDate(), false)));
		moon.put("hemisphere", place.latitude < 0 ? "South" : "North");

		ArrayNode hours = answer.putArray("hourly_forecast");
		ZonedDateTime time = now.truncatedTo(ChronoUnit.HOURS).plusHours(1);
		for (int i = 0; i < FORECAST_HOURS; i++, time = time.plusHours(1)) {
			double hourCelsius = celsius(place, time);
			String hourIcon = icon(wetness(place, time.toLocalDate(), time.getHour()), hourCelsius,
					sunIsUp(place, time));
			ObjectNode hour = hours.addObject();
			ObjectNode fcttime = hour.putObject("fcttime");
			fcttime.put("hour", Integer.toString(time.getHour()));
			fcttime.put("hour_padded", String.format(Locale.US, "%02d", time.getHour()));
			fcttime.put("min", "00");
			fcttime.put("epoch", Long.toString(time.toEpochSecond()));
			fcttime.put("civil", time.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)));
			fcttime.put("mday", Integer.toString(time.getDayOfMonth()));
			fcttime.put("mon", Integer.toString(time.getMonthValue()));
			fcttime.put("year", Integer.toString(time.getYear()));
			fcttime.put("weekday_name", time.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
			hour.put("temp", degrees("english", "metric", hourCelsius));
			hour.put("condition", CONDITIONS.get(hourIcon));
			hour.put("icon", hourIcon);
		}
		return answer;
	}

	private static void putPlace(ObjectNode location, Place place) {
		location.put("full", place.name);
		location.put("city", place.name);
		location.put("latitude", Double.toString(place.latitude));
		location.put("longitude", Double.toString(place.longitude));
	}

	/**
	 * Whole degrees of both units under the keys the object uses, e.g. {"english": "72", "metric":
	 * "22"}.
	 */
	private ObjectNode degrees(String fahrenheitKey, String celsiusKey, double celsius) {
		ObjectNode degrees = mapper.createObjectNode();
		degrees.put(fahrenheitKey, Long.toString(Math.round(fahrenheit(celsius))));
		degrees.put(celsiusKey, Long.toString(Math.round(celsius)));
		return degrees;
	}

	/**
	 * {"hour": "6", "minute": "05"} of a local time.
	 */
	private ObjectNode clock(ZonedDateTime time) {
		ObjectNode clock = mapper.createObjectNode();
		clock.put("hour", Integer.toString(time.getHour()));
		clock.put("minute", String.format(Locale.US, "%02d", time.getMinute()));
		return clock;
	}

	private static double fahrenheit(double celsius) {
		return celsius * 9 / 5 + 32;
	}

	/**
	 * Degrees Celsius at the place at a local time: the day's mean and the daily cycle.
	 */
	private static double celsius(Place place, ZonedDateTime time) {
		double hour = time.getHour() + time.getMinute() / 60.0;
		return dailyMean(place, time.toLocalDate())
				+ DAILY_SWING * Math.cos(2 * Math.PI * (hour - WARMEST_HOUR) / 24);
	}

	/**
	 * The day's mean in degrees Celsius: about 27 at the equator, 11 at 50 degrees of latitude, with
	 * a season of a quarter degree per degree of latitude either way, opposite in the south.
	 */
	private static double dailyMean(Place place, LocalDate date) {
		double yearly = -15 + 42 * Math.cos(Math.toRadians(place.latitude));
		double season = -0.25 * place.latitude
				* Math.cos(2 * Math.PI * (date.getDayOfYear() - COLDEST_DAY_OF_YEAR) / 365.25);
		return yearly + season;
	}

	/**
	 * How wet an hour is, in [0, 1): mostly the day's weather, partly the hour's own.
	 */
	private static double wetness(Place place, LocalDate date, int hour) {
		return 0.6 * chance(place.name + "|" + date) + 0.4 * chance(place.name + "|" + date + "|" + hour);
	}

	/**
	 * The icon word for a wetness at a temperature: clear, then clouds, then precipitation, light
	 * below 0.8.
	 */
	private static String icon(double wetness, double celsius, boolean sunIsUp) {
		if (wetness < 0.30) {
			return sunIsUp ? "sunny" : "clear";
		} else if (wetness < 0.45) {
			return "partlycloudy";
		} else if (wetness < 0.58) {
			return "mostlycloudy";
		} else if (wetness < 0.68) {
			return "cloudy";
		}
		boolean light = wetness < 0.80;
		if (celsius < -8) {
			return light ? "flurries" : "snow";
		} else if (celsius < 0) {
			return light ? "chancesnow" : (celsius < -2 ? "snow" : "sleet");
		} else if (celsius >= 20 && wetness >= 0.90) {
			return wetness < 0.95 ? "chancetstorms" : "tstorms";
		}
		return light ? "chancerain" : "rain";
	}

	/**
	 * A number in [0, 1) that depends only on the key, so the same place, date and hour always get
	 * the same weather.
	 */
	private static double chance(String key) {
		// the SplitMix64 mix of the key's hash
		long h = key.hashCode() * 0x9E3779B97F4A7C15L;
		h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
		h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
		h ^= h >>> 31;
		return (h >>> 11) / (double) (1L << 53);
	}

	private static boolean sunIsUp(Place place, ZonedDateTime time) {
		return time.isAfter(sunTime(place, time.toLocalDate(), true))
				&& time.isBefore(sunTime(place, time.toLocalDate(), false));
	}

	/**
	 * Sunrise (rise) or sunset at the place on the date, in its local time, by the sunrise equation.
	 */
	private static ZonedDateTime sunTime(Place place, LocalDate date, boolean rise) {
		// days from J2000 to the mean solar noon of the date at the place's longitude
		double meanNoon = date.toEpochDay() - 10957 - place.longitude / 360;
		double anomaly = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360);
		double center = 1.9148 * Math.sin(anomaly) + 0.0200 * Math.sin(2 * anomaly) + 0.0003 * Math.sin(3 * anomaly);
		double eclipticLongitude = Math.toRadians((Math.toDegrees(anomaly) + center + 180 + 102.9372) % 360);
		double transit = meanNoon + 0.0053 * Math.sin(anomaly) - 0.0069 * Math.sin(2 * eclipticLongitude);
		double declination = Math.asin(Math.sin(eclipticLongitude) * Math.sin(Math.toRadians(23.4397)));
		double latitude = Math.toRadians(place.latitude);
		double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(latitude) * Math.sin(declination))
				/ (Math.cos(latitude) * Math.cos(declination));
		// clamped for polar day and night, which none of the listed places has
		double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle))));
		double days = transit + (rise ? -hourAngle : hourAngle) / 360;
		return Instant.ofEpochMilli(J2000_MILLIS + Math.round(days * DAY_MILLIS)).atZone(place.zone);
	}

	/**
	 * Starts the server on the port given as the first argument (0 or none for a free one) and
	 * prints its base URL; it runs until the process is stopped.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		WeatherServer weatherServer = start(port);
		System.out.println("Weather stand-in at " + weatherServer.getUrl());
	}

}
