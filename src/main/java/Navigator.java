/*
 * Keeps the five best scores in the "top5" record store, asks for a name after a game, and talks
 * to the score server on a worker thread. navigate picks the path: target 0 starts run at once,
 * and any other target shows a name box. The box's OK reaches commandAction, which stores the
 * score, then either starts run with the name to post (target 2) or sets the canvas to state 10.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The top five, kept in a RecordStore, the name entry, and the global scorecard of the score
 * server at the Score-URL app property: a GET lists its rows, a POST of a name and a score on two
 * lines adds one.
 */
public final class Navigator implements CommandListener, Runnable {
    JNJ midlet;
    /**
     * Sorted from highest score down; empty places hold "---" and 0.
     */
    String[] topNames = new String[5];
    int[] topScores = new int[5];
    /**
     * run only ever assigns a finished array here and never fills one in place, so a reader sees
     * either the old rows or the new ones.
     */
    String[] globalScores = new String[0];

    TextBox nameBox;
    Command okCommand;
    int target;
    /**
     * Null makes run only fetch.
     */
    String sentName;

    public Navigator(JNJ aMidlet) {
        midlet = aMidlet;
        for (int i = 0; i < 5; i++) {
            topNames[i] = "---";
        }
        try {
            RecordStore store = RecordStore.openRecordStore("top5", true);
            if (store.getNumRecords() > 0) {
                // Record 1 holds five pairs of a UTF name and an int score, in list order; on a
                // read error the places read so far keep their values.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; i++) {
                    topNames[i] = in.readUTF();
                    topScores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException rse) {
        } catch (IOException ioe) {
        }
    }

    /**
     * 0 fetches and shows the global scorecard. 2 and 3 ask for the player's name and keep the
     * score in the top five; 2 then sends it to the server, 3 shows the top five.
     */
    void navigate(int aTarget) {
        target = aTarget;
        if (aTarget == 0) {
            sentName = null;
            new Thread(this).start();
        } else {
            nameBox = new TextBox("Your name", "", 12, TextField.ANY);
            okCommand = new Command("OK", Command.OK, 1);
            nameBox.addCommand(okCommand);
            nameBox.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(nameBox);
        }
    }

    public void commandAction(Command aCommand, Displayable aDisplayable) {
        // The box allows 12 characters, and OK is the only command added to it.
        String name = nameBox.getString();
        addScore(name, midlet.canvas.totalScore);
        Display.getDisplay(midlet).setCurrent(midlet.canvas);
        if (target == 2) {
            sentName = name;
            new Thread(this).start();
        } else {
            midlet.canvas.gameState = 10;
        }
    }

    private void addScore(String aName, int aScore) {
        int place = 5;
        // Walks up while the score above is lower, so a tie goes below the older entry. Example:
        // with 600, 500, 400, 300, 200, a score of 450 stops at place 2.
        while (place > 0 && topScores[place - 1] < aScore) {
            place--;
        }
        // A score not above the fifth changes nothing, so with a fresh list a score of 0 is not
        // kept.
        if (place == 5) {
            return;
        }
        for (int i = 4; i > place; i--) {
            topNames[i] = topNames[i - 1];
            topScores[i] = topScores[i - 1];
        }
        topNames[place] = aName;
        topScores[place] = aScore;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 5; i++) {
                out.writeUTF(topNames[i]);
                out.writeInt(topScores[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("top5", true);
            // The whole list is one record, replaced when present, else added as the first.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException rse) {
        } catch (IOException ioe) {
        }
    }

    /**
     * Network I/O runs here, off the event thread: the score is sent first when there is one,
     * then up to ten rows are read and shown.
     */
    public void run() {
        String url = midlet.getAppProperty("Score-URL");
        HttpConnection connection = null;
        try {
            if (sentName != null) {
                // The body is the name and the score, each ended by a newline, in UTF-8.
                connection = (HttpConnection) Connector.open(url);
                connection.setRequestMethod(HttpConnection.POST);
                OutputStream out = connection.openOutputStream();
                out.write(new StringBuffer().append(sentName).append('\n')
                    .append(midlet.canvas.totalScore).append('\n').toString().getBytes("UTF-8"));
                out.close();
                // Reading the response code completes the POST before the list is fetched on a new
                // connection.
                connection.getResponseCode();
                connection.close();
            }
            connection = (HttpConnection) Connector.open(url);
            InputStreamReader in = new InputStreamReader(connection.openInputStream(), "UTF-8");
            Vector rows = new Vector();
            StringBuffer row = new StringBuffer();
            int c;
            // Only rows ended by a newline count, at most ten; carriage returns are dropped, so
            // CRLF rows read the same.
            while (rows.size() < 10 && (c = in.read()) != -1) {
                if (c == '\n') {
                    rows.addElement(row.toString());
                    row.setLength(0);
                } else if (c != '\r') {
                    row.append((char) c);
                }
            }
            in.close();
            String[] scores = new String[rows.size()];
            rows.copyInto(scores);
            globalScores = scores;
        } catch (IOException ioe) {
            globalScores = new String[] {"Connection failed"};
        } finally {
            try {
                // Closes the last connection opened, also when a call threw.
                if (connection != null) connection.close();
            } catch (IOException ioe) {
            }
        }
        // Set after success and failure alike, so state 15 always follows, with either the fetched
        // rows or the failure row.
        midlet.canvas.gameState = 15;
    }
}
