/*
 * Opens a JDBC connection to SQL Server through the jTDS driver, building the URL from host,
 * database name, login and password. On any failure it logs the message and returns null, so
 * callers must test the result before use.
 */
package com.ixteria.WisePosAnor;

import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionClass
{
    String classs = "net.sourceforge.jtds.jdbc.Driver";
    public Connection CONN(String ip, String db_name , String login , String password)
    {
        // Lifts all StrictMode checks for the calling thread, so the socket work below is not
        // flagged there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection conn = null;
        try
        {
            Class.forName(classs);
            String ConnURL = "jdbc:jtds:sqlserver://" + ip + ";databaseName=" + db_name + ";user=" + login+ ";password=" + password + ";";
            // DriverManager gives up a login after 5 seconds, and the null result then reaches the
            // caller quickly.
            DriverManager.setLoginTimeout(5);
            conn = DriverManager.getConnection(ConnURL);
        }
        catch (SQLException se)
        {
            Log.e("dbconn",se.getMessage());
        }
        catch (ClassNotFoundException e)
        {
            Log.e("error",e.getMessage());
        }
        catch (Exception e)
        {
            Log.e("error",e.getMessage());
        }
        return conn;
    }
}
