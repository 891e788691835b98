/*
 * A stand-in for the restaurant's Microsoft SQL Server, which can't be had on these machines.
 * It listens on 127.0.0.1 and answers the part of TDS 7.1 that jTDS 1.3.1 uses with its default
 * settings (LOGIN7, SQL batches, RPC sp_prepare / sp_execute / sp_executesql / sp_prepexec /
 * sp_unprepare), and runs the SQL on an in-memory H2 database in its MSSQLServer mode.
 * Written from the token layouts in jTDS's own sources (TdsCore, TdsData, ResponseStream).
 */
package sqlserver;

import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

public class TdsServer implements Closeable {
    static final AtomicInteger DBS = new AtomicInteger();
    static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x00}; // Latin1_General_CI_AS
    static final List<String> PROCS = Arrays.asList("", "sp_cursor", "sp_cursoropen", "sp_cursorprepare",
            "sp_cursorexecute", "sp_cursorprepexec", "sp_cursorunprepare", "sp_cursorfetch", "sp_cursoroption",
            "sp_cursorclose", "sp_executesql", "sp_prepare", "sp_execute", "sp_prepexec", "sp_prepexecrpc", "sp_unprepare");
    static final Pattern OUTPUT = Pattern.compile("(?is)\\s*INSERT\\s+INTO\\s+(.+?)\\s+output\\s+INSERTED\\.(\\w+)\\s+(VALUES\\s.*)");
    static final Pattern MARKER = Pattern.compile("@P(\\d+)");
    static final LocalDate BASE = LocalDate.of(1900, 1, 1);

    final ServerSocket server;
    final String url, db, user, pass;
    final Connection h2;

    public static void main(String[] args) throws Exception {
        TdsServer s = start(Integer.parseInt(args[0]), args[1], args[2], args[3],
                args.length > 4 ? args[4] : "src/main/sql/schema.sql");
        System.out.println("SQL Server stand-in on 127.0.0.1:" + s.port() + ", database " + args[1]);
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Starts the server on port (0 = a free one) with the schema file loaded. */
    public static TdsServer start(int port, String db, String user, String pass, String schemaPath) throws Exception {
        TdsServer s = new TdsServer(port, db, user, pass);
        s.execute("RUNSCRIPT FROM '" + schemaPath.replace("'", "''") + "'");
        Thread t = new Thread(s::accept, "tds-accept");
        t.setDaemon(true);
        t.start();
        return s;
    }

    TdsServer(int port, String db, String user, String pass) throws Exception {
        this.db = db;
        this.user = user;
        this.pass = pass;
        url = "jdbc:h2:mem:tds" + DBS.incrementAndGet()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        // DriverManager only hands out drivers of the caller's class loader, and each Robolectric
        // sandbox has its own: registers this one's H2 driver when another sandbox came first
        org.h2.Driver.load();
        h2 = DriverManager.getConnection(url);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The H2 database the server runs on, e.g. for tests to insert rows. */
    public Connection h2() {
        return h2;
    }

    public void execute(String sql) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute(sql);
        }
    }

    public void close() throws IOException {
        server.close();
        try {
            execute("SHUTDOWN");
        } catch (SQLException ignored) {
        }
    }

    void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "tds-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void serve(Socket socket) {
        Map<Integer, String> prepared = new HashMap<>();
        try (Socket s = socket; Connection c = DriverManager.getConnection(url)) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            int[] type = new int[1];
            byte[] msg;
            while ((msg = readMessage(in, type)) != null) {
                Out r = new Out();
                ByteBuffer b = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);
                if (type[0] == 16) {
                    if (!login(b, r)) {
                        send(out, r);
                        return;
                    }
                } else if (type[0] == 1) {
                    batch(c, new String(msg, StandardCharsets.UTF_16LE), r);
                } else if (type[0] == 3) {
                    rpc(c, b, r, prepared);
                } else if (type[0] == 6) {
                    r.done(0xFD, 0x20, 0);
                }
                send(out, r);
            }
        } catch (IOException | SQLException e) {
            // the client went away
        }
    }

    static byte[] readMessage(DataInputStream in, int[] type) throws IOException {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        byte[] h = new byte[8];
        do {
            try {
                in.readFully(h);
            } catch (EOFException e) {
                return null;
            }
            type[0] = h[0] & 0xFF;
            byte[] d = new byte[((h[2] & 0xFF) << 8 | (h[3] & 0xFF)) - 8];
            in.readFully(d);
            m.write(d);
        } while ((h[1] & 1) == 0);
        return m.toByteArray();
    }

    static void send(OutputStream out, Out r) throws IOException {
        byte[] d = r.toByteArray();
        int off = 0, id = 1, n;
        do {
            n = Math.min(4088, d.length - off);
            boolean last = off + n == d.length;
            out.write(new byte[]{4, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) id++, 0});
            out.write(d, off, n);
            off += n;
        } while (off < d.length);
        out.flush();
    }

    // ---- login ----

    boolean login(ByteBuffer b, Out r) {
        String u = field(b, 40), p = field(b, 44), d = field(b, 68);
        char[] pw = p.toCharArray();
        for (int i = 0; i < pw.length; i++) {
            int c = pw[i];
            c = ((c >> 4) & 0x0F0F | (c << 4) & 0xF0F0) ^ 0x5A5A;
            pw[i] = (char) c;
        }
        if (!d.equalsIgnoreCase(db)) {
            r.error(4060, 11, "Cannot open database \"" + d + "\" requested by the login. The login failed.");
        } else if (!u.equalsIgnoreCase(user) || !new String(pw).equals(pass)) {
            r.error(18456, 14, "Login failed for user '" + u + "'.");
        } else {
            Out a = new Out();
            a.b(1);
            a.write(new byte[]{0x71, 0, 0, 1}, 0, 4);
            a.bvar("Microsoft SQL Server");
            a.write(new byte[]{8, 0, 0, (byte) 194}, 0, 4);
            r.token(0xAD, a);
            Out e = new Out();
            e.b(1);
            e.bvar(db);
            e.bvar("master");
            r.token(0xE3, e);
            e = new Out();
            e.b(7);
            e.b(5);
            e.write(COLLATION, 0, 5);
            e.b(0);
            r.token(0xE3, e);
            e = new Out();
            e.b(4);
            e.bvar("4096");
            e.bvar("4096");
            r.token(0xE3, e);
            r.done(0xFD, 0, 0);
            return true;
        }
        r.done(0xFD, 2, 0);
        return false;
    }

    static String field(ByteBuffer b, int at) {
        int off = b.getShort(at) & 0xFFFF, len = b.getShort(at + 2) & 0xFFFF;
        return new String(b.array(), off, len * 2, StandardCharsets.UTF_16LE);
    }

    // ---- SQL batches ----

    void batch(Connection c, String sql, Out r) {
        List<String> statements = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String part : splitSemicolons(sql)) {
            for (String line : part.split("\r?\n")) {
                String t = line.trim();
                if (t.regionMatches(true, 0, "SET ", 0, 4) && !cur.toString().trim().regionMatches(true, 0, "UPDATE", 0, 6)) {
                    add(statements, cur);
                    statements.add(t);
                } else {
                    cur.append(line).append('\n');
                }
            }
            add(statements, cur);
        }
        for (String s : statements) {
            if (s.regionMatches(true, 0, "SET ", 0, 4)) {
                r.done(0xFD, 1, 0); // connection options H2 has no use for
            } else {
                run(c, s, Collections.emptyList(), r, 0xFD);
            }
        }
        if (statements.isEmpty()) r.done(0xFD, 0, 0);
        r.last();
    }

    static void add(List<String> statements, StringBuilder cur) {
        if (cur.toString().trim().length() > 0) statements.add(cur.toString().trim());
        cur.setLength(0);
    }

    static List<String> splitSemicolons(String sql) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (ch == '\'') quoted = !quoted;
            if (ch == ';' && !quoted) {
                parts.add(sql.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(sql.substring(start));
        return parts;
    }

    /** Runs one statement on H2 and writes its result set or update count, or its error. */
    void run(Connection c, String sql, List<Object> params, Out r, int doneToken) {
        sql = sql.replace("@@MAX_PRECISION", "38")
                // SQL Server makes the '' of this CASE the float 0; H2 can't convert '' to a number
                .replace("THEN '' ELSE shot_sum.summ END", "THEN 0 ELSE shot_sum.summ END");
        Matcher m = OUTPUT.matcher(sql);
        if (m.matches()) {
            sql = "SELECT " + m.group(2) + " AS " + m.group(2) + " FROM FINAL TABLE (INSERT INTO " + m.group(1) + " " + m.group(3) + ")";
        }
        List<Object> values = new ArrayList<>();
        StringBuffer q = new StringBuffer();
        m = MARKER.matcher(sql);
        while (!params.isEmpty() && m.find()) {
            values.add(params.get(Integer.parseInt(m.group(1))));
            m.appendReplacement(q, "?");
        }
        m.appendTail(q);
        try (PreparedStatement ps = c.prepareStatement(q.toString())) {
            for (int i = 0; i < values.size(); i++) ps.setObject(i + 1, values.get(i));
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    int rows = rows(rs, r);
                    r.done(doneToken, 0x11, rows);
                }
            } else {
                r.done(doneToken, 0x11, ps.getUpdateCount());
            }
        } catch (SQLException e) {
            r.error(e.getErrorCode() == 0 ? 50000 : e.getErrorCode(), 16, e.getMessage());
            r.done(doneToken, 0x03, 0);
        }
    }

    // ---- results ----

    static final int INT = 0, BIGINT = 1, FLOAT = 2, DECIMAL = 3, DATETIME = 4, BIT = 5, NVARCHAR = 6;

    static int rows(ResultSet rs, Out r) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        int[] kind = new int[n], prec = new int[n], scale = new int[n];
        for (int i = 0; i < n; i++) {
            int t = md.getColumnType(i + 1);
            kind[i] = "DECFLOAT".equalsIgnoreCase(md.getColumnTypeName(i + 1)) ? FLOAT
                    : t == Types.INTEGER || t == Types.SMALLINT || t == Types.TINYINT ? INT
                    : t == Types.BIGINT ? BIGINT
                    : t == Types.DOUBLE || t == Types.FLOAT || t == Types.REAL ? FLOAT
                    : t == Types.NUMERIC || t == Types.DECIMAL ? DECIMAL
                    : t == Types.TIMESTAMP || t == Types.DATE ? DATETIME
                    : t == Types.BOOLEAN || t == Types.BIT ? BIT : NVARCHAR;
            prec[i] = Math.min(38, Math.max(1, md.getPrecision(i + 1)));
            scale[i] = md.getScale(i + 1) > 38 ? 0 : Math.min(prec[i], md.getScale(i + 1));
        }
        List<Object[]> data = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[n];
            for (int i = 0; i < n; i++) {
                row[i] = kind[i] == DATETIME ? rs.getTimestamp(i + 1) : kind[i] == NVARCHAR ? rs.getString(i + 1) : rs.getObject(i + 1);
                // H2 types CASE WHEN .. THEN '1' ELSE numeric_column END with scale 50000; SQL Server
                // keeps the column's scale, which is the values' scale
                if (kind[i] == DECIMAL && md.getScale(i + 1) > 38 && row[i] != null) {
                    scale[i] = Math.max(scale[i], Math.min(prec[i], ((BigDecimal) row[i]).scale()));
                }
            }
            data.add(row);
        }
        r.b(0x81);
        r.s16(n);
        for (int i = 0; i < n; i++) {
            r.s16(0);
            r.s16(1); // nullable
            switch (kind[i]) {
                case INT: r.b(0x26); r.b(4); break;
                case BIGINT: r.b(0x26); r.b(8); break;
                case FLOAT: r.b(0x6D); r.b(8); break;
                case DECIMAL: r.b(0x6A); r.b(17); r.b(prec[i]); r.b(scale[i]); break;
                case DATETIME: r.b(0x6F); r.b(8); break;
                case BIT: r.b(0x68); r.b(1); break;
                default: r.b(0xE7); r.s16(8000); r.write(COLLATION, 0, 5);
            }
            String name = md.getColumnLabel(i + 1);
            r.bvar(name.length() > 128 ? "" : name);
        }
        for (Object[] row : data) {
            r.b(0xD1);
            for (int i = 0; i < n; i++) {
                Object v = row[i];
                if (v == null) {
                    if (kind[i] == NVARCHAR) r.s16(0xFFFF); else r.b(0);
                    continue;
                }
                switch (kind[i]) {
                    case INT: r.b(4); r.i32(((Number) v).intValue()); break;
                    case BIGINT: r.b(8); r.i64(((Number) v).longValue()); break;
                    case FLOAT: r.b(8); r.i64(Double.doubleToLongBits(((Number) v).doubleValue())); break;
                    case DECIMAL: {
                        BigInteger u = ((BigDecimal) v).setScale(scale[i], RoundingMode.HALF_UP).unscaledValue();
                        byte[] mag = u.abs().toByteArray();
                        r.b(17);
                        r.b(u.signum() < 0 ? 0 : 1);
                        for (int k = 0; k < 16; k++) r.b(k < mag.length ? mag[mag.length - 1 - k] : 0);
                        break;
                    }
                    case DATETIME: {
                        LocalDateTime t = ((Timestamp) v).toLocalDateTime();
                        r.b(8);
                        r.i32((int) (t.toLocalDate().toEpochDay() - BASE.toEpochDay()));
                        r.i32((int) ((t.toLocalTime().toNanoOfDay() * 3 + 5_000_000) / 10_000_000));
                        break;
                    }
                    case BIT: r.b(1); r.b((Boolean) v ? 1 : 0); break;
                    default: {
                        byte[] d = ((String) v).getBytes(StandardCharsets.UTF_16LE);
                        r.s16(d.length);
                        r.write(d, 0, d.length);
                    }
                }
            }
        }
        return data.size();
    }

    // ---- RPC ----

    void rpc(Connection c, ByteBuffer b, Out r, Map<Integer, String> prepared) {
        int nameLen = b.getShort() & 0xFFFF, proc;
        if (nameLen == 0xFFFF) {
            proc = b.getShort();
        } else {
            byte[] name = new byte[nameLen * 2];
            b.get(name);
            proc = PROCS.indexOf(new String(name, StandardCharsets.UTF_16LE).toLowerCase());
        }
        b.getShort(); // options
        List<Object> p = new ArrayList<>();
        while (b.hasRemaining()) {
            int skip = (b.get() & 0xFF) * 2 + 1; // name, status
            b.position(b.position() + skip);
            p.add(param(b));
        }
        Integer handle = null;
        if (proc == 11 || proc == 13) { // sp_prepare, sp_prepexec
            handle = prepared.size() + 1;
            while (prepared.containsKey(handle)) handle++;
            prepared.put(handle, (String) p.get(2));
        }
        if (proc == 12) { // sp_execute
            run(c, prepared.get(((Number) p.get(0)).intValue()), p.subList(1, p.size()), r, 0xFF);
        } else if (proc == 10) { // sp_executesql
            run(c, (String) p.get(0), p.subList(2, p.size()), r, 0xFF);
        } else if (proc == 13) {
            run(c, (String) p.get(2), p.subList(3, p.size()), r, 0xFF);
        } else if (proc == 15) { // sp_unprepare
            prepared.remove(((Number) p.get(0)).intValue());
        } else if (proc != 11) {
            r.error(2812, 16, "Could not find stored procedure.");
        }
        r.b(0x79);
        r.i32(0);
        if (handle != null) {
            r.b(0xAC);
            r.s16(0);
            r.bvar("@handle");
            r.b(1);
            r.s16(0);
            r.s16(0);
            r.b(0x26);
            r.b(4);
            r.b(4);
            r.i32(handle);
        }
        r.done(0xFE, 0, 0);
    }

    static Object param(ByteBuffer b) {
        int t = b.get() & 0xFF, len;
        switch (t) {
            case 0x26: // int
                b.get();
                len = b.get();
                return len == 0 ? null : len == 8 ? (Object) b.getLong() : len == 4 ? b.getInt() : len == 2 ? b.getShort() : b.get() & 0xFF;
            case 0x6D: // float
                b.get();
                len = b.get();
                return len == 0 ? null : len == 4 ? (double) b.getFloat() : b.getDouble();
            case 0x6A: case 0x6C: { // decimal, numeric
                b.get();
                b.get();
                int scale = b.get();
                len = b.get();
                if (len == 0) return null;
                int sign = b.get();
                byte[] mag = new byte[len - 1];
                for (int i = mag.length - 1; i >= 0; i--) mag[i] = b.get();
                return new BigDecimal(new BigInteger(sign == 0 ? -1 : 1, mag), scale);
            }
            case 0x6F: { // datetime
                b.get();
                len = b.get();
                if (len == 0) return null;
                long days = len == 8 ? b.getInt() : b.getShort() & 0xFFFF;
                long ms = len == 8 ? (b.getInt() * 10L + 1) / 3 : (b.getShort() & 0xFFFF) * 60000L;
                return Timestamp.valueOf(BASE.atStartOfDay().plusDays(days).plusNanos(ms * 1_000_000));
            }
            case 0x68: // bit
                b.get();
                len = b.get();
                return len == 0 ? null : b.get() != 0;
            case 0x32:
                return b.get() != 0;
            case 0xE7: case 0xA7: case 0xA5: { // nvarchar, varchar, varbinary
                b.getShort();
                if (t != 0xA5) b.position(b.position() + 5);
                len = b.getShort() & 0xFFFF;
                if (len == 0xFFFF) return null;
                byte[] d = new byte[len];
                b.get(d);
                return t == 0xE7 ? new String(d, StandardCharsets.UTF_16LE) : t == 0xA7 ? new String(d, StandardCharsets.ISO_8859_1) : d;
            }
            case 0x63: case 0x23: case 0x22: { // ntext, text, image
                b.getInt();
                if (t != 0x22) b.position(b.position() + 5);
                byte[] d = new byte[b.getInt()];
                b.get(d);
                return t == 0x63 ? new String(d, StandardCharsets.UTF_16LE) : t == 0x23 ? new String(d, StandardCharsets.ISO_8859_1) : d;
            }
            default:
                throw new IllegalStateException("TDS type 0x" + Integer.toHexString(t));
        }
    }

    /** A response being built: little-endian writers and the tokens. */
    static class Out extends ByteArrayOutputStream {
        int lastDone = -1;

        void b(int v) { write(v); }
        void s16(int v) { write(v); write(v >> 8); }
        void i32(int v) { s16(v); s16(v >> 16); }
        void i64(long v) { i32((int) v); i32((int) (v >> 32)); }
        void ucs(String s) { byte[] d = s.getBytes(StandardCharsets.UTF_16LE); write(d, 0, d.length); }
        void bvar(String s) { b(s.length()); ucs(s); }

        void token(int t, Out body) {
            b(t);
            s16(body.size());
            write(body.toByteArray(), 0, body.size());
        }

        void done(int token, int status, int count) {
            lastDone = size();
            b(token);
            s16(status);
            s16(0);
            i32(count);
        }

        /** Clears the "more" bit of the last DONE so it ends the response. */
        void last() {
            if (lastDone >= 0) buf[lastDone + 1] &= ~1;
        }

        void error(int number, int severity, String message) {
            Out e = new Out();
            e.i32(number);
            e.b(1);
            e.b(severity);
            e.s16(message.length());
            e.ucs(message);
            e.bvar("stand-in");
            e.bvar("");
            e.s16(1);
            token(0xAA, e);
        }
    }
}
