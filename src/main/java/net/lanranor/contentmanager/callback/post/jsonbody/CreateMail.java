package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

/**
 * The body of a mail sent to the backend.
 */
public class CreateMail {

    /**
     * Subject.
     */
    public String name;
    /**
     * Text.
     */
    public String info;
    /**
     * The sender's participant id.
     */
    public long from_person;
    /**
     * The thread's parent mail; 0 starts a thread.
     */
    public long parent;
    /**
     * "message".
     */
    public String type;
    /**
     * The participant ids of the mail, the sender's included.
     */
    public List<Long> person;
}
