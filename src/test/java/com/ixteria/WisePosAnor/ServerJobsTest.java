package com.ixteria.WisePosAnor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixteria.WisePosAnor.StolMenu.FragmenStolMenu;

import org.junit.Test;

/** The jobs that read the server (J1-J11), run on the SQL Server stand-in. */
public class ServerJobsTest extends AppTestBase {

    @Test
    public void startWithStoredUserRechecksItAndShowsTables() throws Exception {
        startServer();
        serverUser("7", "Ali Valiyev", "55", "11111");
        server.execute("INSERT INTO menu (menu_id, menu_nomi) VALUES ('1', 'Osh')");
        localUser("7", "old name", "55", "00000");
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof FragmenStolMenu);
        assertEquals("Ali Valiyev", localValue("SELECT fio FROM tb_user"));
        assertEquals("Osh", localValue("SELECT menu_nomi FROM menu"));
    }
}
