package uk.co.ixbeza.app.services.queues;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stores each queue entry as the JSON that the given Gson writes for it.
 */
public class GsonConverter<T> implements FileObjectQueue.Converter<T> {
  private final Gson gson;
  private final Class<T> type;

  public GsonConverter(Gson gson, Class<T> type) {
    this.gson = gson;
    this.type = type;
  }

  /**
   * Malformed JSON throws Gson's unchecked JsonSyntaxException, which reaches the caller of peek;
   * QueueDrainer drops such an entry.
   */
  @Override public T from(byte[] bytes) {
    Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8);
    // Empty content reads as null, which QueueDrainer also drops.
    return gson.fromJson(reader, type);
  }

  @Override public void toStream(T object, OutputStream bytes) throws IOException {
    Writer writer = new OutputStreamWriter(bytes, StandardCharsets.UTF_8);
    gson.toJson(object, writer);
    // Closing flushes the buffered characters into the stream; without it the stored entry could
    // be empty or cut short.
    writer.close();
  }
}
