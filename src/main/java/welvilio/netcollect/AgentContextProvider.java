/*
 * Returns whatever Agent.getInstance() gives, typed as its AgentContext.
 */
package welvilio.netcollect;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentContext;

final class AgentContextProvider
{
  static AgentContext get()
  {
    return Agent.getInstance();
  }
}
