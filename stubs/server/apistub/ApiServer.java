/*
 * Stand-in for the utility's web API (.../api/AndroidApi/<Method>), whose hosts in the app are
 * placeholders and whose server can't be had. It listens on 127.0.0.1 as the app JVM's HTTP and
 * HTTPS proxy (http(s).proxyHost/Port): it answers absolute-URI requests and CONNECT, ending TLS
 * with the key the build makes (api.stub.keystore), so any host and any prefix before /api reach
 * it. Like the app, it speaks HTTPS only: a cleartext HTTP request is refused (403). Each method
 * is answered from the data file (api.stub.data) in the JSON shape its caller in the app parses;
 * what the app sends changes that data until start() loads it afresh.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class ApiServer {
    /** The sender the app's SMSReceiver looks for. */
    public static final String SMS_SENDER = "SIPLDB";
    private static final String NOT_FOUND = "No Reocrd Found..!<br/>You can take reading as a new Meter No.";
    private static final String TAKEN = "Bill Reading already taken.!";

    private static ApiServer instance;
    private final ExecutorService connections = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "api-stub");
        thread.setDaemon(true);
        return thread;
    });
    private SSLContext tls;
    private JSONObject data;
    private final Map<String, String> otps = new HashMap<>();
    private String lastSms;
    private int lastReadingId;

    /** Starts the stand-in on the first call; every call loads the data file afresh. */
    public static synchronized ApiServer start() throws IOException {
        if (instance == null) {
            instance = new ApiServer();
            instance.listen(Integer.getInteger("api.stub.port", 18080));
        }
        instance.load();
        return instance;
    }

    /** The text of the last OTP SMS that the stand-in "sent". */
    public static synchronized String lastSms() {
        return instance.lastSms;
    }

    private synchronized void load() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("api.stub.data"))), StandardCharsets.UTF_8));
            otps.clear();
            lastSms = null;
            lastReadingId = 0;
            for (JSONObject section : list(data.getJSONArray("Sections"))) {
                for (JSONObject mru : list(section.getJSONArray("MRUs"))) {
                    mru.put("Section", section.getString("SectionID"));
                }
            }
            for (JSONObject consumer : consumers(null)) {
                if (consumer.has("Reading")) {
                    lastReadingId = Math.max(lastReadingId, consumer.getJSONObject("Reading").getInt("BillDataReadingID"));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP and the proxy side

    private void listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    final Socket socket = server.accept();
                    connections.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        }, "api-stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        try {
            Socket conversation = socket;
            boolean overTls = false;
            String requestLine = readLine(socket.getInputStream());
            Map<String, String> headers = readHeaders(socket.getInputStream());
            if (requestLine.startsWith("CONNECT ")) {
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                socket.getOutputStream().flush();
                SSLSocket secure = (SSLSocket) tlsContext().getSocketFactory().createSocket(socket, "localhost", socket.getPort(), true);
                secure.setUseClientMode(false);
                conversation = secure;
                overTls = true;
                requestLine = readLine(secure.getInputStream());
                headers = readHeaders(secure.getInputStream());
            }
            respond(conversation, requestLine, headers, overTls);
            conversation.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // the connection is gone either way
            }
        }
    }

    private synchronized SSLContext tlsContext() throws Exception {
        if (tls == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("api.stub.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
        }
        return tls;
    }

    private void respond(Socket socket, String requestLine, Map<String, String> headers, boolean overTls) throws IOException {
        String[] parts = requestLine.split(" ");
        URI target = URI.create(parts[1]);
        Map<String, String> params = new HashMap<>();
        parseForm(target.getRawQuery(), params);
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = new byte[length];
        int read = 0;
        InputStream in = socket.getInputStream();
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        parseForm(new String(body, 0, read, StandardCharsets.UTF_8), params);
        String path = target.getRawPath();
        String method = path.substring(path.lastIndexOf('/') + 1);

        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] content;
        try {
            if (!overTls) {
                status = 403;
                type = "text/plain";
                content = "The API answers HTTPS only.".getBytes(StandardCharsets.UTF_8);
            } else if (method.equals("DownloadBill")) {
                content = billPdf(params.get("BillDataReadingID"));
                type = "application/pdf";
            } else {
                String answer = answer(method, params);
                content = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            content = null;
        }
        if (content == null) {
            status = 404;
            type = "text/plain";
            content = ("No such method: " + method).getBytes(StandardCharsets.UTF_8);
        }
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 403 ? " Forbidden" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + content.length + "\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(content);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            throw new IOException("connection closed");
        }
        return line.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- the API methods

    private synchronized String answer(String method, Map<String, String> p) throws JSONException {
        switch (method) {
            case "GetAndroidVersion":
                return rows(row("AndroidVersion", data.getString("AppVersion")));
            case "Login":
                return login(p);
            case "BindMRStatus":
                return column("MRStatus", data.getJSONArray("MRStatus"));
            case "BindMRStatusList":
                return "Others".equalsIgnoreCase(p.get("MRStatus"))
                        ? column("MRStatusList", data.getJSONArray("MRStatusOthers")) : error("No status list");
            case "BindMRU":
                return bindMru(p);
            case "CountOnBasisofMRU":
                return countOnMru(p);
            case "BindMeterNoConsumerDetail":
                return consumerDetail(p);
            case "MeterReadingUpdate":
                return readingUpdate(p);
            case "MeterReadingNew":
                return readingNew(p);
            case "BindMRUDetail":
                return pendingList(p);
            case "ReadingCompleteList":
                return doneList(p);
            case "BindPhotoWithDetail":
                return photoDetail(p);
            case "BindSectionID":
                return sections();
            case "DrillDownForUser":
                return usersLike(p.get("UserCode"));
            case "GetMRUBasisOnSectionID":
                return sectionMrus(p.get("SectionID"));
            case "AllocateMRUToUser":
                return allocate(p);
            case "CheckStatusForSupervisior":
                return supervisorStatus(p.get("SectionID"));
            case "BindCloseMRUList":
                return closeList(p.get("SectionID"));
            case "CloseMRU":
                return closeMru(p);
            default:
                return null;
        }
    }

    private String login(Map<String, String> p) throws JSONException {
        String mobile = text(p, "MobileNumber");
        String otp = text(p, "OTPNumber");
        JSONObject user = find(users(), "MobileNo", mobile);
        if ("1".equals(p.get("CallType"))) {
            if (user == null) {
                return rows(row("Status", false, "Msg", "Mobile No. is not registered.", "SMSFormat", ""));
            }
            otps.put(mobile, otp);
            lastSms = "Dear " + user.getString("UserName") + ", your meter reading login OTP is " + otp;
            System.out.println("SMS from " + SMS_SENDER + " to " + mobile + ": " + lastSms);
            return rows(row("Status", true, "Msg", "Success", "SMSFormat", lastSms));
        }
        if (user != null && !otp.isEmpty() && otp.equals(otps.get(mobile))) {
            otps.remove(mobile);
            return rows(row("Status", true, "Msg", "Login Successful", "SMSFormat", "",
                    "UserCode", user.getString("UserCode"), "UserName", user.getString("UserName"),
                    "UserGroup", user.getString("UserGroup")));
        }
        return rows(row("Status", false, "Msg", "Invalid OTP.", "SMSFormat", "", "UserCode", "", "UserName", "", "UserGroup", ""));
    }

    private String bindMru(Map<String, String> p) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject mru : mrus(null)) {
            if (!mru.getBoolean("Closed") && mru.getString("User").equals(p.get("UserCode"))) {
                rows.put(row("MRU", mru.getString("MRU")));
            }
        }
        return rows.length() == 0 ? error("No MRU assigned") : rows.toString();
    }

    private String countOnMru(Map<String, String> p) throws JSONException {
        JSONObject mru = find(mrus(null), "MRU", text(p, "MRU"));
        if (mru == null || mru.getBoolean("Closed") || !mru.getString("User").equals(p.get("UserCode"))) {
            return error("No MRU");
        }
        int[] counts = counts(mru);
        return rows(row("TotalBill", counts[0], "TotalPending", counts[0] - counts[1], "TotalDone", counts[1]));
    }

    private String consumerDetail(Map<String, String> p) throws JSONException {
        JSONObject consumer = lookUp(p);
        JSONObject detail = consumer == null
                ? row("HTMLTag", NOT_FOUND, "TeleNo", "", "MeterNo", "", "BillAdd1", "", "BillDataID", 0, "DTRNo", "")
                : row("HTMLTag", consumer.has("Reading") ? TAKEN : consumerHtml(consumer),
                "TeleNo", consumer.getString("TeleNo"), "MeterNo", consumer.getString("MeterNo"),
                "BillAdd1", consumer.getString("Address"), "BillDataID", consumer.getInt("BillDataID"),
                "DTRNo", consumer.getString("DTRNo"));
        return row("HTMLDetail", new JSONArray().put(detail)).toString();
    }

    /** By BillDataID when one is given, else by the search type's field (a name matches in part). */
    private JSONObject lookUp(Map<String, String> p) throws JSONException {
        String billDataId = text(p, "BillDataID");
        if (!billDataId.isEmpty()) {
            return find(consumers(null), "BillDataID", billDataId);
        }
        if ("CFName".equals(p.get("Type"))) {
            String name = text(p, "CFName").toLowerCase(Locale.ROOT);
            for (JSONObject consumer : consumers(null)) {
                if (!name.isEmpty() && consumer.getString("Name").toLowerCase(Locale.ROOT).contains(name)) {
                    return consumer;
                }
            }
            return null;
        }
        JSONObject byMeter = find(consumers(null), "MeterNo", text(p, "MeterNo"));
        return byMeter != null ? byMeter : find(consumers(null), "ConID", text(p, "ConsumerID"));
    }

    private String readingUpdate(Map<String, String> p) throws JSONException {
        JSONObject consumer = lookUp(p);
        if (consumer == null) {
            return rows(row("Status", false, "Msg", "No Record Found."));
        }
        if (consumer.has("Reading")) {
            return rows(row("Status", false, "Msg", TAKEN));
        }
        JSONObject reading = saveReading(consumer, p);
        return rows(row("Status", true, "Msg", "Meter Reading Saved Successfully.", "HTMLTag", billHtml(consumer),
                "DownloadLink", "https://meter-service.example/api/AndroidApi/DownloadBill?BillDataReadingID="
                        + reading.getInt("BillDataReadingID"),
                "BillDataReadingID", reading.getInt("BillDataReadingID")));
    }

    /** A meter that the data lacks joins the reading's MRU with this reading taken. */
    private String readingNew(Map<String, String> p) throws JSONException {
        String meterNo = text(p, "MeterNo");
        JSONObject mru = find(mrus(null), "MRU", text(p, "ReadingMRU"));
        if (mru == null) {
            return rows(row("Status", false, "Msg", "MRU not found."));
        }
        if (!meterNo.isEmpty() && find(consumers(null), "MeterNo", meterNo) != null) {
            return rows(row("Status", false, "Msg", "Meter No. " + meterNo + " already exists."));
        }
        int billDataId = 0;
        for (JSONObject consumer : consumers(null)) {
            billDataId = Math.max(billDataId, consumer.getInt("BillDataID"));
        }
        String name = (text(p, "CFName") + " " + text(p, "CMName") + " " + text(p, "CLName")).trim().replaceAll(" +", " ");
        JSONObject consumer = row("ConID", text(p, "ConsumerID"), "MeterNo", meterNo, "Name", name,
                "TeleNo", text(p, "TeleNo"), "Address", text(p, "Address"), "DTRNo", "", "BillDataID", billDataId + 1, "PrevReading", 0);
        mru.getJSONArray("Consumers").put(consumer);
        saveReading(consumer, p);
        return rows(row("Status", true, "Msg", "Meter Reading Saved Successfully."));
    }

    private JSONObject saveReading(JSONObject consumer, Map<String, String> p) throws JSONException {
        JSONObject reading = new JSONObject(p);
        reading.remove("Token");
        double current = number(p.get("MeterReading"));
        long units = current < 0 ? 0 : Math.max(0, Math.round(current - consumer.getDouble("PrevReading")));
        JSONObject tariff = data.getJSONObject("Tariff");
        reading.put("BillDataReadingID", ++lastReadingId);
        reading.put("Units", units);
        reading.put("Amount", String.format(Locale.ENGLISH, "%.2f", tariff.getDouble("FixedCharge") + units * tariff.getDouble("RatePerUnit")));
        consumer.put("Reading", reading);
        return reading;
    }

    private String pendingList(Map<String, String> p) throws JSONException {
        List<JSONObject> pending = new ArrayList<>();
        for (JSONObject consumer : consumers(text(p, "MRU"))) {
            if (!consumer.has("Reading") && like(consumer, "MeterNo", p.get("MeterNo"))
                    && like(consumer, "ConID", p.get("ConsumerID")) && like(consumer, "Name", p.get("CFName"))) {
                pending.add(consumer);
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject c : pending) {
            rows.put(row("TotalRecord", pending.size(), "Consumer ID", c.getString("ConID"), "Meter No", c.getString("MeterNo"),
                    "Name", c.getString("Name"), "Mobile No", c.getString("TeleNo"), "Address", c.getString("Address"),
                    "Action", link("TakeReading", "Take Reading", quoted(c.getString("MeterNo"), c.getString("ConID"),
                            c.getString("TeleNo"), c.getString("BillDataID"), c.getString("Address"), c.getString("DTRNo")))));
        }
        return rows.length() == 0 ? error("No Record Found") : rows.toString();
    }

    private String doneList(Map<String, String> p) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject c : consumers(text(p, "MRU"))) {
            if (c.has("Reading")) {
                JSONObject reading = c.getJSONObject("Reading");
                rows.put(row("Consumer ID", c.getString("ConID"), "Meter No", c.getString("MeterNo"), "Name", c.getString("Name"),
                        "Status", reading.getString("MRStatus"), "Reading", reading.getString("MeterReading"),
                        // DoneReadingListActivity takes the first argument unquoted of its quotes and the second as it stands.
                        "View", link("ShowDetail", "View", quoted(c.getString("MeterNo")) + "," + c.getString("ConID"))));
            }
        }
        return rows.length() == 0 ? error("No Record Found") : rows.toString();
    }

    private String photoDetail(Map<String, String> p) throws JSONException {
        JSONObject c = find(consumers(null), "MeterNo", text(p, "MeterNo"));
        if (c == null || !c.has("Reading") || (!text(p, "ConsumerID").isEmpty() && !c.getString("ConID").equals(p.get("ConsumerID")))) {
            return error("No Record Found");
        }
        JSONObject reading = c.getJSONObject("Reading");
        return rows(row("MeterImage", reading.optString("Photo"), "AadharPhoto", "", "HTMLTag", billHtml(c)));
    }

    private String sections() throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray sections = data.getJSONArray("Sections");
        for (int i = 0; i < sections.length(); i++) {
            rows.put(row("SectionID", sections.getJSONObject(i).getString("SectionID")));
        }
        return rows.toString();
    }

    private String usersLike(String typed) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject user : users()) {
            String entry = user.getString("UserName") + " : " + user.getString("UserCode");
            if (typed != null && !typed.trim().isEmpty() && entry.toLowerCase(Locale.ROOT).contains(typed.trim().toLowerCase(Locale.ROOT))) {
                rows.put(row("UserCode", entry));
            }
        }
        return rows.length() == 0 ? error("No user found") : rows.toString();
    }

    private String sectionMrus(String section) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject mru : mrus(section)) {
            if (!mru.getBoolean("Closed")) {
                rows.put(row("MRU", mru.getString("MRU")));
            }
        }
        return rows.length() == 0 ? error("No MRU found") : rows.toString();
    }

    private String allocate(Map<String, String> p) throws JSONException {
        JSONObject user = find(users(), "UserCode", text(p, "AssignTo"));
        if (user == null) {
            return rows(row("Res", "User not found."));
        }
        int assigned = 0;
        for (String name : text(p, "AssignMRUList").split(",")) {
            JSONObject mru = find(mrus(null), "MRU", name.trim());
            if (mru != null && !mru.getBoolean("Closed")) {
                mru.put("User", user.getString("UserCode"));
                assigned++;
            }
        }
        return rows(row("Res", assigned + " MRU assigned to " + user.getString("UserName") + "."));
    }

    private String supervisorStatus(String section) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject mru : mrus(section)) {
            if (mru.getBoolean("Closed")) {
                continue;
            }
            JSONArray consumers = mru.getJSONArray("Consumers");
            for (int i = 0; i < consumers.length(); i++) {
                JSONObject c = consumers.getJSONObject(i);
                boolean done = c.has("Reading");
                rows.put(row("Section", mru.getString("Section"), "MRU", mru.getString("MRU"), "Consumer ID", c.getString("ConID"),
                        "Meter No", c.getString("MeterNo"), "Name", c.getString("Name"), "Status", done ? "Done" : "Pending",
                        "Action", done ? "" : link("TakeReading", "Take Reading",
                                quoted(c.getString("MeterNo"), c.getString("ConID"), c.getString("TeleNo")))));
            }
        }
        return rows.length() == 0 ? error("No Record Found") : rows.toString();
    }

    private String closeList(String section) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject mru : mrus(section)) {
            if (!mru.getBoolean("Closed")) {
                int[] counts = counts(mru);
                JSONObject user = find(users(), "UserCode", mru.getString("User"));
                rows.put(row("Section", mru.getString("Section"), "MRU", mru.getString("MRU"),
                        "Assigned To", user == null ? "" : user.getString("UserName"), "Total", counts[0], "Done", counts[1],
                        "Pending", counts[0] - counts[1],
                        "Action", link("CloseMRU", "Close", quoted(mru.getString("MRU"), mru.getString("Section"), mru.getString("User")))));
            }
        }
        return rows.length() == 0 ? error("No Record Found") : rows.toString();
    }

    private String closeMru(Map<String, String> p) throws JSONException {
        JSONObject mru = find(mrus(null), "MRU", text(p, "AssignMRUList"));
        if (mru == null || mru.getBoolean("Closed")) {
            return rows(row("Result", "MRU not found or already closed."));
        }
        mru.put("Closed", true);
        mru.put("Remarks", text(p, "Remarks"));
        return rows(row("Result", "MRU " + mru.getString("MRU") + " closed successfully."));
    }

    // ---------------------------------------------------------------- the bill

    private String consumerHtml(JSONObject c) throws JSONException {
        return table("Consumer ID", c.getString("ConID"), "Meter No", c.getString("MeterNo"), "Name", c.getString("Name"),
                "Mobile No", c.getString("TeleNo"), "Address", c.getString("Address"), "DTR No", c.getString("DTRNo"),
                "Previous Reading", c.get("PrevReading"));
    }

    private String billHtml(JSONObject c) throws JSONException {
        JSONObject reading = c.getJSONObject("Reading");
        return "<h3>Electricity Bill</h3>" + table("Bill No", reading.get("BillDataReadingID"), "Consumer ID", c.getString("ConID"),
                "Meter No", c.getString("MeterNo"), "Name", c.getString("Name"), "Meter Status", reading.optString("MRStatus"),
                "Previous Reading", c.get("PrevReading"), "Current Reading", reading.optString("MeterReading"),
                "Units", reading.get("Units"), "Amount (Rs.)", reading.getString("Amount"));
    }

    /** A one-page PDF of the bill, in the plainest form the format allows. */
    private synchronized byte[] billPdf(String readingId) throws JSONException {
        for (JSONObject c : consumers(null)) {
            if (c.has("Reading") && String.valueOf(c.getJSONObject("Reading").getInt("BillDataReadingID")).equals(readingId)) {
                StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
                for (String line : billHtml(c).replace("</tr>", "\n").replaceAll("<[^>]+>", " ").split("\n")) {
                    text.append(" (").append(line.trim().replaceAll(" +", " ").replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*");
                }
                text.append(" ET");
                String[] objects = {
                        "<< /Type /Catalog /Pages 2 0 R >>",
                        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                        "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
                StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
                StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
                for (int i = 0; i < objects.length; i++) {
                    xref.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", pdf.length()));
                    pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
                }
                int start = pdf.length();
                pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                        .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
                return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- data helpers

    private List<JSONObject> users() throws JSONException {
        return list(data.getJSONArray("Users"));
    }

    /** The MRUs of one section, or of all when section is null or empty. */
    private List<JSONObject> mrus(String section) throws JSONException {
        List<JSONObject> mrus = new ArrayList<>();
        for (JSONObject s : list(data.getJSONArray("Sections"))) {
            if (section == null || section.isEmpty() || s.getString("SectionID").equals(section)) {
                mrus.addAll(list(s.getJSONArray("MRUs")));
            }
        }
        return mrus;
    }

    /** The consumers of one MRU by name, or of all MRUs when mru is null. */
    private List<JSONObject> consumers(String mru) throws JSONException {
        List<JSONObject> consumers = new ArrayList<>();
        for (JSONObject m : mrus(null)) {
            if (mru == null || m.getString("MRU").equals(mru)) {
                consumers.addAll(list(m.getJSONArray("Consumers")));
            }
        }
        return consumers;
    }

    private static int[] counts(JSONObject mru) throws JSONException {
        List<JSONObject> consumers = list(mru.getJSONArray("Consumers"));
        int done = 0;
        for (JSONObject c : consumers) {
            done += c.has("Reading") ? 1 : 0;
        }
        return new int[]{consumers.size(), done};
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(List<JSONObject> items, String key, String value) throws JSONException {
        for (JSONObject item : items) {
            if (!value.isEmpty() && item.getString(key).equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    private static boolean like(JSONObject item, String key, String typed) throws JSONException {
        return typed == null || item.getString(key).toLowerCase(Locale.ROOT).contains(typed.trim().toLowerCase(Locale.ROOT));
    }

    private static String text(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key).trim() : "";
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JSONObject row(Object... keysAndValues) throws JSONException {
        JSONObject row = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static String rows(JSONObject row) {
        return new JSONArray().put(row).toString();
    }

    private static String column(String key, JSONArray values) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < values.length(); i++) {
            rows.put(row(key, values.getString(i)));
        }
        return rows.toString();
    }

    private static String error(String message) throws JSONException {
        return rows(row("Error", message));
    }

    private static String quoted(String... arguments) {
        StringBuilder joined = new StringBuilder();
        for (String argument : arguments) {
            joined.append(joined.length() == 0 ? "'" : ",'").append(argument).append("'");
        }
        return joined.toString();
    }

    private static String link(String function, String label, String arguments) {
        return "<a class='link' href='#' onclick=\"" + function + "(" + arguments + ")\">" + label + "</a>";
    }

    private static String table(Object... labelsAndValues) {
        StringBuilder html = new StringBuilder("<table>");
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            html.append("<tr><td>").append(labelsAndValues[i]).append("</td><td>").append(labelsAndValues[i + 1]).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }
}
