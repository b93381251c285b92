/*
 * Holds one message's id and content, which never change after construction; MessageManager builds
 * these from the server reply.
 */
package com.talvetra.gamesdk.bean;

/**
 * 推送给用户的一条消息
 */
public class MDKMessage {
    private String id;
    private String content;

    public MDKMessage(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
