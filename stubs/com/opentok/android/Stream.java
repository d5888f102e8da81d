// Stands for the OpenTok Android SDK's Stream (see Session): one audio/video stream of a call.
package com.opentok.android;

public class Stream {

    public enum StreamVideoType {
        StreamVideoTypeCamera,
        StreamVideoTypeScreen
    }

    private final String streamId;
    private final StreamVideoType videoType;
    private final Connection connection;

    Stream(String streamId, StreamVideoType videoType, Connection connection) {
        this.streamId = streamId;
        this.videoType = videoType;
        this.connection = connection;
    }

    public String getStreamId() {
        return streamId;
    }

    public StreamVideoType getStreamVideoType() {
        return videoType;
    }

    public Connection getConnection() {
        return connection;
    }
}
