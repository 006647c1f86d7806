/*
 * Daemon thread that, on each 5000 ms clock boundary, sums active, idle and waiter counts across
 * registered Jedis pools and sends them as one TagCountPack. Pools enter through put from
 * JedisPool constructors and sit in a map of weak references keyed by identity hash. Each sweep
 * drops entries whose pool has been collected. getInstance lazily creates, names and starts the
 * single thread under a class lock.
 */
package valvadex.jedis2_9;

import java.lang.ref.WeakReference;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

import valvadex.agent.Configure;
import valvadex.agent.Logger;
import valvadex.agent.SecurityMaster;
import valvadex.agent.data.DataPackSender;
import valvadex.lang.pack.TagCountPack;
import valvadex.util.AnsiPrint;
import valvadex.util.DateUtil;
import valvadex.util.IntEnumer;
import valvadex.util.IntKeyLinkedMap;
import valvadex.util.ThreadUtil;

public class JedisValvaDexAgent extends Thread {
	public static JedisValvaDexAgent instance;

	@SuppressWarnings("unchecked")
	public static synchronized JedisValvaDexAgent getInstance() {
		if (instance == null) {
			instance = new JedisValvaDexAgent();
			instance.setName("JedisValvaDexAgent");
			instance.setDaemon(true);
			instance.start();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	IntKeyLinkedMap<WeakReference<Pool<Jedis>>> pools = new IntKeyLinkedMap<WeakReference<Pool<Jedis>>>().setMax(100);

	public void put(Pool<Jedis> m) {
		if (m == null)
			return;
		pools.put(System.identityHashCode(m), new WeakReference<Pool<Jedis>>(m));
	}

	public void run() {
		final long INTERVAL = 5000;
		long _stime_ = DateUtil.currentTime();
		// First tick is rounded up to the next 5000 ms boundary: a start at 12,345 gives (17,345 /
		// 5000) * 5000 = 15,000.
		long _next_ = ((_stime_ + INTERVAL) / INTERVAL) * INTERVAL;

		while (true) {
			// Polls every 300 ms, so a report can fire up to about 300 ms after its boundary.
			if (_next_ > DateUtil.currentTime()) {
				ThreadUtil.sleep(300);
				continue;
			}

			// Rebuilt from the current clock, so a slow sweep skips missed boundaries rather than
			// sending a burst to catch up.
			_stime_ = (DateUtil.currentTime() / INTERVAL) * INTERVAL;
			_next_ = _stime_ + INTERVAL;
			try {
				if (pools.size() > 0) {
					process(_stime_);
				}
			} catch (Exception e) {
				Logger.println("jedis-2.9.0" + e);
			}
		}
	}

	Configure conf = Configure.getInstance();
	SecurityMaster secuMaster = SecurityMaster.getInstance();

	@SuppressWarnings("unchecked")
	private void process(long time) {

		// Reporting waits until the agent holds a nonzero OID.
		if (secuMaster.OID == 0)
			return;

		int count = 0;
		int active = 0;
		int idle = 0;
		int waiter = 0;
		int total = 0;

		IntEnumer keys = pools.keys();
		while (keys.hasMoreElements()) {
			int id = keys.nextInt();
			WeakReference<Pool<Jedis>> wr = pools.get(id);
			// A null here means the pool was garbage-collected; its entry is removed in the else
			// branch.
			Pool<Jedis> pool = wr.get();

			if (pool != null) {
				count++;
				int numActive = pool.getNumActive();
				int numIdle = pool.getNumIdle();
				int numWaiters = pool.getNumWaiters();
				// A closed pool (counts of -1) adds to poolCount but not to the other totals.
				if (numIdle >= 0) {
					active += numActive;
					idle += numIdle;
					waiter += numWaiters;
					total += (numActive + numIdle);
				}
			} else {
				pools.remove(id);
			}
		}

		// Sent even when the sweep found every reference cleared, in which case all five counts
		// are zero.
		TagCountPack pk = new TagCountPack();
		pk.category = WeaveConf.jedis_pool_category;
		pk.time = time;

		if (secuMaster.ONAME != null) {
			pk.putTag("oname", secuMaster.ONAME);
		}
		pk.putTag("ver", "2.9");

		pk.put("poolCount", count);
		pk.put("active", active);
		pk.put("idle", idle);
		pk.put("waiter", waiter);
		pk.put("total", total);

		DataPackSender.send(pk);

		if (WeaveConf.debug_jedis_enabled) {
			Logger.println(AnsiPrint.yellow("Category=" + pk.category + " tags=" + pk.tags + " fields=" + pk.fields));
		}
	}

}
