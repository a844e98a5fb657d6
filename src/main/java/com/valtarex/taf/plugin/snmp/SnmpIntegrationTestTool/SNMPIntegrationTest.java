package com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.SerializerConfig;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.hazelcast.core.MapEvent;
import com.hazelcast.map.listener.EntryAddedListener;
import com.hazelcast.map.listener.EntryEvictedListener;
import com.hazelcast.map.listener.EntryRemovedListener;
import com.hazelcast.map.listener.EntryUpdatedListener;
import com.hazelcast.map.listener.MapClearedListener;
import com.hazelcast.map.listener.MapEvictedListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SNMPIntegrationTest{
	
    private static final String INTEGRATION_SERVER_IP = "integrationServerIp";
    private static final String TRAP_DEFINITIONS = "trapDefinitions";
    private static final String SNMP_HAZELCAST_GRID= "gridPathName";
    private static final String TRAPS_WAIT_PERIOD= "trapsWaitPeriod";
    private static final String TRAPS_OID="trapOid";
    private static final String SNMP_VERSION="snmpVersion";
    private static final String SOURCE_IP="sourceIp";
    private static final String VAR_BINDING="variableBindings";
    private static final String TRAPS_COUNT_LIMIT="trapsCountLimit";
    private static final String SNMP_USAGE="usage: FilenamePath \n\t FilenamePath with SNMP IntegrationTest Requirements";
    private static int entryAdded = 1;
    private static int entryRemoved = 1;
	private static String snmpHazelcastGrid;
	private static String serverIp;
	private static int threadPoolCount = 1;
	private static long trapsWaitPeriod = 60;
	private static int trapsCountLimit = 0;   //if configured to non zero, expected number of matched traps
   private static final Logger LOG = LoggerFactory.getLogger(SNMPIntegrationTest.class);
   private static final String FILE_HEADER = "\nDate\t\t\tTrapFound\t\tEvent\n===========================================================================================================\n";
	private static ExecutorService executor;
	private static List<Future<Integer>> futureslist = new CopyOnWriteArrayList<Future<Integer>>();    //to make a queue of futures
	private static JsonNode tree;
	private static Iterator<JsonNode> testDefIter;
	private static InputStream iStr = null;
	private static Writer writer = null;
	private static Map<Future<Integer>,Object> futuresMap =new ConcurrentHashMap<Future<Integer>,Object>();   //List do not allow to get values from futures,  using working maps

	
	public static void main(String[] args) {
		ClientConfig clientConfig = new ClientConfig();
		HazelcastInstance client = null;
		int match_count=0; int mismatch_count=0;
		
		try{
			// Exactly one argument, the path of the JSON test definition file, is accepted;
			// anything else prints usage and exits before any client or pool is created.
			if(args.length != 1) {      //Validation of arguments : exactly one argument required
				System.out.println(SNMP_USAGE);
				LOG.error(SNMP_USAGE);
				return;
			}
			LOG.info(" file name: " + args[0]);
			iStr = new FileInputStream(args[0]);
	      // The parsed tree is also read by every comparison task, so it must be set before the
	      // entry listener is registered.
	      tree = new ObjectMapper().readTree(iStr); //parse the test definition file

			// JsonNode.get returns null for an absent field, so each of these four keys is
			// required; a missing one throws here and falls through to cleanup with zero counts.
			serverIp = tree.get(INTEGRATION_SERVER_IP).asText();
			snmpHazelcastGrid = tree.get(SNMP_HAZELCAST_GRID).asText();
			trapsWaitPeriod = tree.get(TRAPS_WAIT_PERIOD).asLong();
			trapsCountLimit = tree.get(TRAPS_COUNT_LIMIT).asInt();

			// With threadPoolCount at 1 the comparison tasks run one after another, so the shared
			// static testDefIter and entryAdded are touched by one worker at a time.
			executor = Executors.newFixedThreadPool(threadPoolCount);  //fixed number of thread pool
			
			// JsonNode values in the grid are encoded and decoded through SNMPJsonNodeSerializer
			// as JSON text.
			SerializerConfig serialConfig = new SerializerConfig()
			.setImplementation(new SNMPJsonNodeSerializer())
			.setTypeClass(JsonNode.class);
			
			clientConfig.getNetworkConfig().addAddress(serverIp);
			clientConfig.getSerializationConfig().addSerializerConfig(serialConfig);
			client = HazelcastClient.newHazelcastClient(clientConfig);

			IMap<String, JsonNode> map = client.getMap(snmpHazelcastGrid);
			LOG.info("map size:" + map.size());
							
			// includeValue is true so event.getValue() carries the trap; CompareTrapAndGrid needs
			// that value.
			map.addEntryListener(new SNMPEntryListener(), true);

			// Entries already in the grid are only logged; only entries added after the listener
			// is registered are compared.
			printMap(map, testDefIter);		//print current grid entries
			// The executor has not been shut down, so this call returns only after the full
			// trapsWaitPeriod seconds; that span is the window in which traps are collected.
			executor.awaitTermination(trapsWaitPeriod, TimeUnit.SECONDS);
			
			LOG.info("future listSz:"+futureslist.size());
			
			//write the test results here in a file for results
         long timeMillis =Calendar.getInstance().getTimeInMillis();
			// The millisecond timestamp gives each run its own report file name.
			File report = new File("snmp-integration-test-report-"+Long.toString(timeMillis)+".txt");//suffix our time stamp 
      	writer = new BufferedWriter(new FileWriter(report, true));
			
			writer.append(FILE_HEADER);

			for(Future<Integer> future : futureslist){
				// get() blocks until that task has finished its comparison.
				Integer ret = future.get();
				// A task returns 0 on no match or on any exception; every other value counts as a
				// pass.
				if (ret == 0){
					mismatch_count++;
				} else {
					match_count++;
				}

				// futuresMap is keyed by the same future that was submitted; its toString() changes
				// once the task completes, so it can't be the key.
				LOG.info("Trap found: "+ret + "  event:"+futuresMap.get(future).toString());
				writer.append(Calendar.getInstance().getTime().toString())
			  .append("\t "+future.get()+"\t "+futuresMap.get(future).toString()).append("\n");
			}

		}catch(Exception e){
			LOG.error("Exception Message = " + e.getMessage());
			e.printStackTrace();
		}
		
		// Cleanup runs whether or not the main block threw; closing the writer flushes the
		// buffered report.
		try {
			if (writer != null) {
				writer.close();
			}
			if (client != null) {
				client.shutdown();
			}
			client = null;
			if (executor != null) {
				// shutdownNow interrupts any comparison still running.
				executor.shutdownNow();
			}
			executor = null;

		} catch (IOException e) {
			LOG.error("Exception Message = " + e.getMessage());
			e.printStackTrace();
		}
 	   // Both counters start at 1 and are post-incremented, so subtracting 1 gives totals, e.g.
 	   // three added traps leave entryAdded at 4.
 	   LOG.info("total added/removed : "+(entryAdded-1)+" : "+(entryRemoved-1));
		LOG.info(" Tests passed = " + match_count + "   Tests failed = " + mismatch_count);
		System.out.println(" Tests passed = " + match_count + "    Tests failed = " + mismatch_count);
		// A limit of 0 turns this check off; otherwise the expected count is printed only when it
		// differs from the pass count.
		if (trapsCountLimit > 0 && trapsCountLimit != match_count){
			LOG.info( " Expected Number of Traps = " + trapsCountLimit);
			System.out.println( " Expected Number of Traps = " + trapsCountLimit);
		}	
	}
	
	/**
	 * Worker task that compares a received trap in the grid against the
	 * trap definitions. No guarantee of order we will receive trap responses
	 * 
	 *
	 */
	private static class CompareTrapAndGrid implements Callable<Integer>{
		
		/**
		 * The event is typed String, but grid values decode to JsonNode, so the value is held as
		 * Object and cast in CheckTrapValues.
		 */
		Object evt;
		JsonNode jsonNode;
		/**
		 * Stays 0 when there are no definitions or the first lookup throws.
		 */
		Integer found_match = 0;
		
				
		public CompareTrapAndGrid(EntryEvent<String,String> event){
			evt = event.getValue();
		}

		@Override
		public Integer call() throws Exception {
			// call never throws; any failure is reported as 0.
			Integer match = 0;
			try {
				match = CheckTrapValues();
			} catch (Exception e) {
				LOG.error("Exception message:"+e.getMessage());
 				e.printStackTrace();
			}
			return match;
		}

		//return if trap test passed, not passed or this trap is not in the list 
		
		private Integer CheckTrapValues() { 
			
			try {      //get the received trap event off the event listener
				jsonNode = (JsonNode) evt;
				LOG.info(" Count:" + (entryAdded++) + "  threadId:" + Thread.currentThread().getId() + "  jsonO="+ jsonNode.toString());     

				boolean trapOidMatch = false;
				boolean sourceIpMatch = false;
				boolean snmpVersionMatch = false;
				boolean varBindingMatch = false;
				
				// The iterator is rebuilt from the tree on each call; path() yields no elements
				// when "trapDefinitions" is absent, giving 0.
				testDefIter = tree.path("trapDefinitions").elements();
				while (testDefIter.hasNext()) {
					JsonNode jNode = testDefIter.next(); // each trap test def
					JsonParser jParser = jNode.traverse(); 
					TrapDefinition testDef = new ObjectMapper().readValue(jParser, TrapDefinition.class); // get the trap def from traversed json node
						
					//Compare each field of the json object

					if (!snmpVersionMatch && testDef.getSnmpVersion().equalsIgnoreCase(
							jsonNode.findValue("snmpVersion").textValue())) {
						snmpVersionMatch = true;
						LOG.info("GRID snmpVer:" + testDef.getSnmpVersion() + "  threadId:" + Thread.currentThread().getId());
					} else if (snmpVersionMatch == false) {
						varBindingMatch = false;
						sourceIpMatch = false;
						trapOidMatch = false;
						continue;
					}

					if (!sourceIpMatch && jsonNode.findValue("sourceIp").textValue()
											.contains(testDef.getSourceIp())) {    //trap ip can be anywhere in the trap sender host
						sourceIpMatch = true;
						LOG.info("GRID sourceIP:" + testDef.getSourceIp() + "  threadId:" + Thread.currentThread().getId());
					} else if (sourceIpMatch == false) {
						varBindingMatch = false;
						snmpVersionMatch = false;
						trapOidMatch = false;
						continue;
					}

					// Here the containment runs the other way: the configured OID must contain the
					// received one.
					if (!trapOidMatch && testDef.getTrapOid().contains(
							jsonNode.findValue("trapOid").textValue())) {
						LOG.info("GRID trap:" + testDef.getTrapOid()+ "  threadId:" + Thread.currentThread().getId());
						trapOidMatch = true;
					} else if (trapOidMatch == false) {
						varBindingMatch = false;
						sourceIpMatch = false;
						snmpVersionMatch = false;
						continue;
					}
						
					//loop around expected variable bindings
					ListIterator<VariableBinding> it = testDef.getVariableBindings().listIterator();
					varBindingMatch = false;
					while (it.hasNext()) {																							
						VariableBinding varBind = it.next();
						LOG.info("oid:" + varBind.getOid() + " value:"
								+ varBind.getValue());
						// Only bindings whose test is "EQ" are checked; any other test is ignored.
						if ("EQ".equals(varBind.getTest())) {
							if ((jsonNode.get("variableBindings")
									.findValuesAsText("oid").contains(
											varBind.getOid().substring(1,
													varBind.getOid().length())))
									&& (jsonNode.get("variableBindings")
											.findValuesAsText("value").contains(
													varBind.getValue()))) {
								// One matching EQ binding is enough to set the flag for this
								// definition.
								varBindingMatch = true;
								LOG.info("  found oid/value in EVENT VB:"
																	+ varBind.getOid()
																	+ " "
																	+ varBind.getValue());
								} 													
							}
					} // variable binding for one trap def
						
					//need to filter at one trap def  only not across trap defs
					if (sourceIpMatch && snmpVersionMatch && trapOidMatch) {
							// A definition whose getVarBindingSize() is 0 passes on the header
							// fields alone.
							if (testDef.getVarBindingSize() > 0 && varBindingMatch == false) {
								found_match = 0; // NO MATCH
							} else {
								found_match = 1;
								break;
							}
					} else {
							found_match = 0;
					}
					// reset the values
					varBindingMatch = false;
					snmpVersionMatch = false;
					sourceIpMatch = false;
					trapOidMatch = false;						
					} //loop end for trap defs

			} catch (Exception e) {
			  LOG.error("Exception message:" + e.getMessage());
			  e.printStackTrace();
			}

			return found_match;
		} //end of method

   }		
	
	
	/**
	 * Configure Entry Listener to listen to map events
	 * 
	 *
	 */
	public static class SNMPEntryListener implements
			EntryAddedListener<String, String>,
			EntryRemovedListener<String, String>,
			EntryUpdatedListener<String, String>,
			EntryEvictedListener<String, String>, MapEvictedListener,
			MapClearedListener {
		@Override
		public void entryAdded(EntryEvent<String, String> event) {
			 // One comparison task is queued per added entry.
			 Future<Integer> future = executor.submit(new CompareTrapAndGrid(event));
			Object obj = event.getValue();
			// The event value is stored under the future so the report can show which trap each
			// result belongs to.
			futuresMap.put(future,obj);   //working map future versus trap event
				futureslist.add(future); //to make a queue of futures
			
		}
		@Override
		public void entryRemoved(EntryEvent<String, String> event) {
			// Removals and evictions share the entryRemoved counter.
			LOG.info("count:" + (entryRemoved++) + "  Entry Removed:" + event);
		}
		@Override
		public void entryUpdated(EntryEvent<String, String> event) {
			LOG.info("Entry Updated:" + event);
		}

		@Override
		public void entryEvicted(EntryEvent<String, String> event) {
			LOG.info("count:" + (entryRemoved++) + "  Entry Evicted:" + event);
		}

		@Override
		public void mapEvicted(MapEvent event) {
			LOG.info("Map Evicted:" + event);
		}
		@Override
		public void mapCleared(MapEvent event) {
			LOG.info("Map Cleared:" + event);
		}
	}

	

 /**
  * Only logs; entrySet pulls every grid entry to the client.
  */
 private static void printMap(Map map, Iterator<JsonNode> trapDefIter) {   //just print the map
		Set<Map.Entry<String,JsonNode>> entries = map.entrySet();
		Iterator<Map.Entry<String,JsonNode>> iterator = entries.iterator();
		while(iterator.hasNext()) {
			Map.Entry<String,JsonNode> entry = iterator.next();	
			LOG.info (" Key: "+ entry.getKey() +"   Value: "+ entry.getValue());     
		}
 }

}
