// Stand-in for the iHome account service, which is not rebuilt here: a plain local server that answers
// the protocol the app's ihome.api tasks speak, with accounts kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The account service on 127.0.0.1. Paths are below {@link #getUrl()} ("http://127.0.0.1:PORT/api/"):
 * <ul>
 * <li>POST account/login {"username", "password"}: the user with a new accessToken</li>
 * <li>POST account/register with a user (username and password required): the new user with an
 * accessToken</li>
 * <li>GET account: the user of the "Authorization: Bearer TOKEN" header</li>
 * <li>POST account with a user and that header: saves the profile and gives the user back. The
 * username stays; products are replaced only when sent; a non-empty password replaces the old one
 * only if currentPassword matches it.</li>
 * <li>GET products: [{"id", "name", "description", "imageUrl"}] from /standin/products.json</li>
 * </ul>
 * A user is {"username", "firstName", "lastName", "email", "gender", "zipCode", "birthdayMonth",
 * "birthdayDay", "age", "subscribed", "products"}; passwords are never sent back. Failures answer
 * 4xx with {"errorMessage": "..."}. Product images are served at http://127.0.0.1:PORT/images/ID.png
 * from /standin/images/ID.png. The default executor handles one request at a time, so the maps need
 * no locking.
 */
public class AccountServer extends StandInServer {

	private static final String IMAGES_PATH = "/images/";

	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Products as read from the data file: id, name, description.
	 */
	private final ArrayNode products;
	/**
	 * By lower-cased username, so names differing only in case are the same account.
	 */
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> accountsByToken = new HashMap<String, Account>();

	private static class Account {
		String username;
		String password;
		String firstName;
		String lastName;
		String email;
		String gender = "U";
		String zipCode;
		int birthdayMonth = -1;
		int birthdayDay = -1;
		int age = -1;
		boolean subscribed;
		List<String> productIds = new ArrayList<String>();
	}

	/**
	 * An answer other than 200: the status and the message for the user.
	 */
	private static class ServiceException extends Exception {
		final int status;

		ServiceException(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private AccountServer(int port) throws IOException {
		super(port);
		InputStream in = AccountServer.class.getResourceAsStream("/standin/products.json");
		if (in == null) {
			throw new IOException("/standin/products.json is not on the class path");
		}
		try {
			products = (ArrayNode) mapper.readTree(in);
		} finally {
			in.close();
		}
		server.createContext(IMAGES_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleImage(exchange);
			}
		});
	}

	/**
	 * Starts a server on port, or on a free port if port is 0.
	 */
	public static AccountServer start(int port) throws IOException {
		AccountServer accountServer = new AccountServer(port);
		accountServer.server.start();
		return accountServer;
	}

	@Override
	void handleApi(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().substring(API_PATH.length());
		int status = 200;
		JsonNode answer;
		try {
			if (method.equals("POST") && path.equals("account/login")) {
				answer = login(readBody(exchange));
			} else if (method.equals("POST") && path.equals("account/register")) {
				answer = register(readBody(exchange));
			} else if (method.equals("GET") && path.equals("account")) {
				answer = userJson(authenticate(exchange), null);
			} else if (method.equals("POST") && path.equals("account")) {
				answer = edit(authenticate(exchange), readBody(exchange));
			} else if (method.equals("GET") && path.equals("products")) {
				answer = productList();
			} else {
				throw new ServiceException(404, "Unknown request: " + method + " " + path);
			}
		} catch (ServiceException e) {
			status = e.status;
			answer = errorJson(e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			answer = errorJson("The stand-in failed: " + e);
		}
		send(exchange, status, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
	}

	private JsonNode readBody(HttpExchange exchange) throws ServiceException {
		JsonNode body;
		try {
			body = mapper.readTree(exchange.getRequestBody());
		} catch (IOException e) {
			throw new ServiceException(400, "The request is not valid JSON.");
		}
		if (body == null || !body.isObject()) {
			throw new ServiceException(400, "The request must be a JSON object.");
		}
		return body;
	}

	private Account authenticate(HttpExchange exchange) throws ServiceException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Account account = null;
		if (authorization != null && authorization.startsWith("Bearer ")) {
			account = accountsByToken.get(authorization.substring("Bearer ".length()));
		}
		if (account == null) {
			throw new ServiceException(401, "Your session has expired. Please log in again.");
		}
		return account;
	}

	private JsonNode login(JsonNode body) throws ServiceException {
		Account account = accounts.get(key(text(body, "username", "")));
		if (account == null || !account.password.equals(text(body, "password", ""))) {
			throw new ServiceException(401, "The username or password is incorrect.");
		}
		return userJson(account, newToken(account));
	}

	private JsonNode register(JsonNode body) throws ServiceException {
		String username = text(body, "username", "").trim();
		String password = text(body, "password", "");
		if (username.length() == 0) {
			throw new ServiceException(400, "Please enter a username.");
		}
		if (password.length() == 0) {
			throw new ServiceException(400, "Please enter a password.");
		}
		if (accounts.containsKey(key(username))) {
			throw new ServiceException(409, "The username " + username + " is already taken.");
		}
		Account account = new Account();
		account.username = username;
		account.password = password;
		readProfile(account, body);
		accounts.put(key(username), account);
		return userJson(account, newToken(account));
	}

	private JsonNode edit(Account account, JsonNode body) throws ServiceException {
		String password = text(body, "password", "");
		if (password.length() > 0 && !account.password.equals(text(body, "currentPassword", ""))) {
			throw new ServiceException(403, "The current password is incorrect.");
		}
		readProfile(account, body);
		if (password.length() > 0) {
			account.password = password;
		}
		return userJson(account, null);
	}

	/**
	 * Copies the profile fields of a sent user. Products are kept when none are sent.
	 */
	private void readProfile(Account account, JsonNode body) throws ServiceException {
		if (body.has("products")) {
			List<String> productIds = new ArrayList<String>();
			for (JsonNode product : body.path("products")) {
				String id = text(product, "id", "");
				if (findProduct(id) == null) {
					throw new ServiceException(400, "Unknown product: " + id);
				}
				productIds.add(id);
			}
			account.productIds = productIds;
		}
		account.firstName = text(body, "firstName", null);
		account.lastName = text(body, "lastName", null);
		account.email = text(body, "email", null);
		account.zipCode = text(body, "zipCode", null);
		String gender = text(body, "gender", "U");
		account.gender = (gender.equals("M") || gender.equals("F")) ? gender : "U";
		account.birthdayMonth = body.path("birthdayMonth").asInt(-1);
		account.birthdayDay = body.path("birthdayDay").asInt(-1);
		account.age = body.path("age").asInt(-1);
		account.subscribed = body.path("subscribed").asBoolean();
	}

	private ObjectNode userJson(Account account, String accessToken) {
		ObjectNode user = mapper.createObjectNode();
		user.put("username", account.username);
		user.put("firstName", account.firstName);
		user.put("lastName", account.lastName);
		user.put("email", account.email);
		user.put("gender", account.gender);
		user.put("zipCode", account.zipCode);
		user.put("birthdayMonth", account.birthdayMonth);
		user.put("birthdayDay", account.birthdayDay);
		user.put("age", account.age);
		user.put("subscribed", account.subscribed);
		ArrayNode userProducts = user.putArray("products");
		for (String id : account.productIds) {
			userProducts.add(productJson(findProduct(id)));
		}
		if (accessToken != null) {
			user.put("accessToken", accessToken);
		}
		return user;
	}

	private ArrayNode productList() {
		ArrayNode list = mapper.createArrayNode();
		for (JsonNode product : products) {
			list.add(productJson(product));
		}
		return list;
	}

	private ObjectNode productJson(JsonNode product) {
		ObjectNode json = mapper.createObjectNode();
		json.put("id", product.path("id").asText());
		json.put("name", product.path("name").asText());
		json.put("description", product.path("description").asText());
		json.put("imageUrl", "http://127.0.0.1:" + getPort() + IMAGES_PATH + product.path("id").asText() + ".png");
		return json;
	}

	private JsonNode findProduct(String id) {
		for (JsonNode product : products) {
			if (product.path("id").asText().equals(id)) {
				return product;
			}
		}
		return null;
	}

	private String newToken(Account account) {
		String token = UUID.randomUUID().toString();
		accountsByToken.put(token, account);
		return token;
	}

	private static String key(String username) {
		return username.trim().toLowerCase(Locale.US);
	}

	/**
	 * The text of a field, or missing when the field is absent or null.
	 */
	private static String text(JsonNode body, String field, String missing) {
		JsonNode value = body.get(field);
		return (value == null || value.isNull()) ? missing : value.asText();
	}

	private ObjectNode errorJson(String message) {
		ObjectNode error = mapper.createObjectNode();
		error.put("errorMessage", message);
		return error;
	}

	private void handleImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(IMAGES_PATH.length());
		InputStream in = null;
		if (name.matches("[A-Za-z0-9_-]+\\.png")) {
			in = AccountServer.class.getResourceAsStream("/standin/images/" + name);
		}
		if (in == null) {
			send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes("UTF-8"));
			return;
		}
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				image.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		send(exchange, 200, "image/png", image.toByteArray());
	}

	/**
	 * Starts the server on the port given as the first argument (0 or none for a free one) and
	 * prints its base URL; it runs until the process is stopped.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		AccountServer accountServer = start(port);
		System.out.println("iHome account stand-in at " + accountServer.getUrl());
	}

}
