package com.heytap.nearx.taphttp.core;

import android.content.Context;

import com.heytap.common.Logger;
import com.heytap.config.EventType;
import com.heytap.config.dns.DnsResolver;
import com.heytap.config.dns.RealChain;
import com.heytap.config.dns.RealDnsInterceptor;
import com.heytap.config.listener.Call;
import com.heytap.config.listener.EventListener;
import com.heytap.config.listener.RequestHeaderHandle;
import com.heytap.config.listener.ResponseHeaderInterceptor;
import com.heytap.config.model.Answer;
import com.heytap.config.model.Question;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.httpdns.IpInfo;

/**
 * the center of one client of the network library: its components, the lookup interceptors,
 * the header hooks and the event listeners. Services and the IO pool are shared by all centers.
 */
public class HeyCenter {

  /**
   * A cached pool with no thread limit: idle threads are reused and new ones are made as needed.
   * Shared by every center.
   */
  public static final ExecutorService IOExcPool = Executors.newCachedThreadPool();

  /**
   * Static, so a service added once is seen by every center. Adding the same class again replaces
   * the earlier service.
   */
  private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

  private final Context context;

  private final Logger logger;

  /**
   * Kept per center. A second registration of the same class replaces the first.
   */
  private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

  /**
   * Copy-on-write, so a lookup can iterate while another thread adds interceptors.
   */
  private final List<DnsResolver> lookupInterceptors = new CopyOnWriteArrayList<>();

  private final List<RequestHeaderHandle> reqHeaderInterceptors = new CopyOnWriteArrayList<>();

  private final List<ResponseHeaderInterceptor> rspHeaderInterceptors =
      new CopyOnWriteArrayList<>();

  /**
   * dispatchEvent iterates a snapshot, so a listener added during a dispatch misses that event.
   */
  private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();

  /** the User-Agent of this center's requests. */
  public volatile String userAgent;

  public HeyCenter(Context context, Logger logger) {
    this.context = context;
    this.logger = logger;
    // the local lookup comes first, so that it marks what the interceptors after it answer
    // (code 100) and answers itself when they have nothing (code 101).
    lookupInterceptors.add(new RealDnsInterceptor(HeyCenter::systemLookup, logger));
  }

  public static ExecutorService getIOExcPool() {
    return IOExcPool;
  }

  public static <T> void addService(Class<T> clazz, T service) {
    services.put(clazz, service);
  }

  public static <T> T getService(Class<T> clazz) {
    // null when nothing is registered for the class. The cast checks the stored value against it.
    return clazz.cast(services.get(clazz));
  }

  public Context getContext() {
    return context;
  }

  public Logger getLogger() {
    return logger;
  }

  public <T> void regComponent(Class<T> clazz, T component) {
    components.put(clazz, component);
  }

  public <T> T getComponent(Class<T> clazz) {
    return clazz.cast(components.get(clazz));
  }

  public void addLookupInterceptors(DnsResolver interceptor) {
    lookupInterceptors.add(interceptor);
  }

  /**
   * runs the question through the lookup interceptors in the order they were added.
   *
   * @param localOnly true to answer from the local lookup alone.
   */
  public Answer lookup(Question question, boolean localOnly) throws UnknownHostException {
    // The chain starts at index 0, the local lookup added in the constructor.
    return new RealChain(lookupInterceptors, 0, question, localOnly).answer(question);
  }

  public void addRequestHeaderHandle(RequestHeaderHandle handle) {
    reqHeaderInterceptors.add(handle);
  }

  public List<RequestHeaderHandle> getReqHeaderInterceptors() {
    return reqHeaderInterceptors;
  }

  public void addResponseHeaderInterceptors(ResponseHeaderInterceptor interceptor) {
    rspHeaderInterceptors.add(interceptor);
  }

  public List<ResponseHeaderInterceptor> getRspHeaderInterceptors() {
    return rspHeaderInterceptors;
  }

  public void registerEvent(EventListener listener) {
    eventListeners.add(listener);
  }

  public void dispatchEvent(EventType event, Call call, Object... obj) {
    for (EventListener listener : eventListeners) {
      // Listeners run on the dispatching thread in registration order. An exception from one stops
      // the rest.
      listener.onEvent(event, call, obj);
    }
  }

  /**
   * the system's DNS; a host it can't resolve gets an empty list.
   */
  private static List<IpInfo> systemLookup(String host) {
    List<IpInfo> ipList = new ArrayList<>();
    try {
      // Takes every address the system returns, IPv4 and IPv6, in the system's order.
      for (InetAddress address : InetAddress.getAllByName(host)) {
        IpInfo ipInfo = new IpInfo();
        ipInfo.setIp(address.getHostAddress());
        ipInfo.setInetAddress(address);
        ipList.add(ipInfo);
      }
    } catch (UnknownHostException e) {
      // no address: the answer stays empty
    }
    return ipList;
  }
}
