/*
 * Wraps the HTTP API of a workflow (BPM) service. Each request method appends an endpoint path to
 * the base URL from getBpmAPIUrl and collects query parameters. It then sends them through execGet
 * or execDelete, which add the acting user's id, authenticate as that user and parse the JSON body
 * into a Result. Typed variants turn the Result map into workflow types with fastjson by
 * serializing and reparsing it, and several throw RuntimeException when the status is not
 * RESULT_SUCCESS. getNextNodeListWithCondition joins the next-node query with IAM and user-org
 * lookups to build selectable approver lists for starting a process or completing a task, and one
 * static HTTP client and auth cache serve every instance.
 */
package com.zalvalia.dgov.common.HTTP;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalvalia.common.util.EnvUtil;
import com.zalvalia.dgov.common.commonservice.CommonServiceUserOrg;
import com.zalvalia.dgov.common.enums.TaskExecutorType;
import com.zalvalia.dgov.common.general.Option;
import com.zalvalia.dgov.common.iam.IAMInfo;
import com.zalvalia.dgov.common.iam.IAMInfoDeptAttribute;
import com.zalvalia.dgov.common.iam.IAMInfoUserAttribute;
import com.zalvalia.dgov.common.util.StringUtil;
import com.zalvalia.dgov.common.workflow.BPMInfoWithSimpleCandidateNode;
import com.zalvalia.dgov.common.workflow.BPMNode;
import com.zalvalia.dgov.common.workflow.BPMNodeDetail;
import com.zalvalia.dgov.common.workflow.BpmDef;
import com.zalvalia.dgov.common.workflow.DetailQueryResult;
import com.zalvalia.dgov.common.workflow.PageBean;
import com.zalvalia.dgov.common.workflow.ProcessCMD;
import com.zalvalia.dgov.common.workflow.Result;
import com.zalvalia.dgov.common.workflow.SimpleCandidateNodeInfo;
import com.zalvalia.dgov.common.workflow.TaskDetailQueryResult;
import com.zalvalia.dgov.common.workflow.TaskExecutor;
import com.zalvalia.dgov.common.workflow.TaskInfo;
import com.zalvalia.dgov.common.workflow.TaskUserNodeCondResult;
import com.zalvalia.dgov.common.workflow.TypeResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Spring-injected client with a lazily resolved base URL. Once getBpmAPIUrl has filled bpmAPIUrl,
 * a later setBpmAPICfgName has no effect, because the resolved value is kept.
 */
public class BPMClient {

    private Logger logger = LoggerFactory.getLogger(BPMClient.class);

    /**
     * IAM lookups of users and company departments, used only while building candidate approver
     * lists.
     */
    @Autowired
    private IAMClient                      iamClt;

    /**
     * Resolves roles and orgs to users; used only by getNextNodeListWithCondition.
     */
    @Autowired
    private UserOrgClient                  userOrgClt;

    /**
     * Environment key read through EnvUtil.getVal whenever bpmAPIUrl is null or blank.
     */
    private String                         bpmAPICfgName = "DEPEND_BPM_API";

    public String getBpmAPICfgName() {
        return bpmAPICfgName;
    }

    public void setBpmAPICfgName(String bpmAPICfgName) {
        this.bpmAPICfgName = bpmAPICfgName;
    }

    /**
     * Empty until first use; getBpmAPIUrl fills it and normalizes the trailing slash.
     */
    private String                         bpmAPIUrl     = "";

    /**
     * A null or blank value is replaced by the configured one, then a missing trailing slash is
     * added and stored back, so later calls return the same string. For example "api/bpm" becomes
     * "api/bpm/", and paths such as "task/detail.do" are appended with no separator of their own.
     */
    public String getBpmAPIUrl() {
        if (bpmAPIUrl == null || bpmAPIUrl.trim().length() == 0) {
            bpmAPIUrl = EnvUtil.getVal(bpmAPICfgName);
        }
        if (!bpmAPIUrl.endsWith("/")) {// 补齐末尾的/
            bpmAPIUrl = bpmAPIUrl + "/";
        }
        return bpmAPIUrl;
    }

    public void setBpmAPIUrl(String bpmAPIUrl) {
        this.bpmAPIUrl = bpmAPIUrl;
    }

    /**
     * Shared by every instance and every call; per-request credentials travel in a fresh
     * HttpClientContext, not in the client.
     */
    private static HttpClient              hc            = HttpClients.createDefault();
    /**
     * Placed into each request context, so authentication schemes cached per host persist across
     * all calls and users.
     */
    private static AuthCache               authCache     = new BasicAuthCache();

    /**
     * 查询流程定义
     * 
     * @param usr
     * @param type
     * @return
     */
    public Result getBpmDef(String usr, String type) {
        // Only processType is added here; execGet appends userId=usr.
        String url = getBpmAPIUrl() + "bpmDefinition/getBpmDefinitionByOrgAndType.do";
        BasicNameValuePair processTypePair = new BasicNameValuePair("processType", type);

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(processTypePair);
        return execGet(url,params,usr);
    }
    
    public Result getBpmDef(String usr, ProcessCMD cmd) {
        return getBpmDef(usr, cmd.getProcDefType());
    }
    
    /**
     * Unwraps the "defList" entry of a successful getBpmDef result into BpmDef objects by
     * re-serializing it to JSON. Any non-success status becomes a RuntimeException carrying the
     * service message.
     */
    public List<BpmDef> getBpmDefList(String usr,String type){
        Result result = getBpmDef(usr, type);
        if (result.getResult().equals(Result.RESULT_SUCCESS)) {
            Object bpmDefObject = result.getMap().get("defList");
            return JSON.parseArray(JSON.toJSONString(bpmDefObject), BpmDef.class);
        }
        else {
            throw new RuntimeException("查询失败：" + result.getMessage());
        }
    }

    /**
     * 查询当前的待办流程
     * 
     * @param usr
     * @param type
     * @param p
     * @param ps
     * @return
     */
    public Result getCurTasks(String usr, String type, String p, String ps) {
        // Sends typeId, the Q_userId_S filter set to usr, and page number and size passed through
        // as strings; execGet adds a further userId pair with the same value.
        String url = getBpmAPIUrl() + "task/search.do";
        BasicNameValuePair typeIdPair = new BasicNameValuePair("typeId", type);
        BasicNameValuePair userIdPair = new BasicNameValuePair("Q_userId_S", usr);
        BasicNameValuePair pagePair = new BasicNameValuePair("page", p);
        BasicNameValuePair pageSizePair = new BasicNameValuePair("pageSize", ps);

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(typeIdPair);
        params.add(userIdPair);
        params.add(pagePair);
        params.add(pageSizePair);
        return execGet(url,params,usr);
    }

    public Result getCurTasks(String usr, ProcessCMD cmd, String p, String ps) {
        return getCurTasks(usr, cmd.getProcDefType(), p, ps);
    }

    /**
     * Converts the "page" entry through a TypeReference so that the generic TaskInfo element type
     * survives parsing; a failed status throws.
     */
    public PageBean<TaskInfo> getCurTasksPageInfo(String usr, String type, String p, String ps) {
        Result result = getCurTasks(usr, type, p, ps);
        if (!Result.RESULT_SUCCESS.equals(result.getResult())) {
            throw new RuntimeException("查询失败：" + result.getMessage());
        }
        return JSON.parseObject(JSON.toJSONString(result.getMap().get("page")),
                new TypeReference<PageBean<TaskInfo>>() {
                });
    }

    /**
     * 获取流程的审批记录
     * 
     * @param usr
     * @param instId
     * @return
     */
    public Result getApprovalList(String usr, String instId) {
        String url = getBpmAPIUrl() + "task/getOpinion.do";
        BasicNameValuePair actInstIdPair = new BasicNameValuePair("actInstId", instId);

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(actInstIdPair);
        return execGet(url,params,usr);
    }

    /**
     * 获取单条待办的流转信息
     * 
     * @param taskId
     * @param usr
     * @return
     */
    public Result getTaskDetail(String taskId, String usr) {
        String url = getBpmAPIUrl() + "task/detail.do";
        BasicNameValuePair taskIdPair = new BasicNameValuePair("taskId", taskId);

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(taskIdPair);
        return execGet(url,params,usr);
    }

    /**
     * The response status is not checked here; the whole map is converted to
     * TaskDetailQueryResult.
     */
    public TaskDetailQueryResult getTaskDetailResult(String taskId, String usr) {
        Result result = getTaskDetail(taskId, usr);
        return JSON.parseObject(JSON.toJSONString(result.getMap()), TaskDetailQueryResult.class);
    }
    
    public Result getTaskDetail(ProcessCMD cmd, String usr) {
        return getTaskDetail(cmd.getTaskId(),usr);
    }
    
    public Result getApprovalList(String usr,ProcessCMD cmd) {
        return getApprovalList(usr,cmd.getProcInstId());
    }

    /**
     * 中间流程（不是开始节点）获取下一个流转节点以及节点的审批人，调用
     * "task/getSettings/taskUser.do" 起始流程获取开始节点信息，调用
     * "task/getSettings/taskUser.do"
     * 
     * @param usr
     * @param defId
     * @param taskId
     * @return
     */
    public Result getNextNode(String usr, String defId, String taskId) {
        // Start and mid-process lookups share this endpoint; only the parameters differ.
        String url = getBpmAPIUrl() + "task/getSettings/taskUser.do";
        BasicNameValuePair taskIdPair = new BasicNameValuePair("taskId", taskId);
        BasicNameValuePair actDefIdPair = new BasicNameValuePair("actDefId", defId);

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        // A null or empty taskId means the process has not started, so actDefId plus isStart=1 are
        // sent. Otherwise only taskId is sent and defId is ignored.
        if (taskId == null || taskId.length() == 0) {
            BasicNameValuePair isStartPair = new BasicNameValuePair("isStart", "1");
            params.add(actDefIdPair);
            params.add(isStartPair);
        }
        else {
            params.add(taskIdPair);
        }
        return execGet(url,params,usr);
    }

    /**
     * Reads "nodeTranUserList" from a successful response and returns the node-user set of its
     * first entry only. A missing or empty list gives an empty ArrayList, and a failure status
     * throws.
     */
    public List<BPMNodeDetail> getNextNodeList(String usr, String defId, String taskId) {
        Result result = getNextNode(usr, defId, taskId);
        if (!Result.RESULT_SUCCESS.equals(result.getResult())) {
            throw new RuntimeException("查询后续节点信息失败：" + result.getMessage());
        }
        List<BPMNode> nodeList = JSON.parseArray(JSON.toJSONString(result.getMap().get("nodeTranUserList")),
                BPMNode.class);
        if (nodeList != null && nodeList.size() != 0) {
            return nodeList.get(0).getNodeUserMapSet();
        }
        else {
            return new ArrayList<BPMNodeDetail>(0);
        }
    }

    public Result getNextNode(String usr, ProcessCMD cmd) {
        return getNextNode(usr, cmd.getProcDefId(), cmd.getTaskId());
    }

    /**
     * 流程发起
     * 
     * @param bizKey
     * @param defId
     * @param usr
     * @param desc
     * @param nextUsrs
     * @return
     */
    public Result doStart(String bizKey, String defId, String usr, Map<String, Object> desc,
            Map<String, String> nextUsrs) {
        // toFirstNode is always "true". businessDescription is added only for a non-null desc, as
        // one JSON string, and the chosen next-node users follow.
        String url = getBpmAPIUrl() + "processInstance/start.do";
        BasicNameValuePair businessKeyPair = new BasicNameValuePair("businessKey", bizKey);
        BasicNameValuePair actDefIdPair = new BasicNameValuePair("actDefId", defId);
        BasicNameValuePair toFirstNodePair = new BasicNameValuePair("toFirstNode", "true");

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(actDefIdPair);
        params.add(businessKeyPair);
        params.add(toFirstNodePair);
        if (desc != null) {
            params.add(new BasicNameValuePair("businessDescription", JSON.toJSONString(desc)));
        }
        // nextUsrs must be non-null, since parseNextUsrs iterates its key set directly.
        params.addAll(parseNextUsrs(nextUsrs));
        return execGet(url,params,usr);
    }

    public Result doStart(String usr, ProcessCMD cmd) {
        return doStart(cmd.getBusinessKey(), cmd.getProcDefId(), usr, cmd.getDesc(), cmd.getNextNodeUsrs());
    }

    /**
     * 流程办理
     * 
     * @param taskId
     * @param usr
     * @param desc
     * @param approval
     * @param comment
     * @param multiInstance
     * @param nextUsrs
     * @param back
     * @return
     */
    public Result doComplete(String taskId, String usr, Map<String, Object> desc, Boolean approval, String comment,
            Boolean multiInstance, Map<String, String> nextUsrs, String back) {
        String url = getBpmAPIUrl() + "task/complete.do";
        BasicNameValuePair taskIdPair = new BasicNameValuePair("taskId", taskId);
        // An explicit non-blank back wins; otherwise it is derived. Example: approval=false,
        // multiInstance=false and back="" give back="2" and voteAgree="3", while approval=true
        // gives back="0" and voteAgree="1".
        if (back == null || back.trim().length() == 0) {
            back = parseIsBack(approval, multiInstance);
        }
        BasicNameValuePair backPair = new BasicNameValuePair("back", back);
        // approval is always unboxed, so it must be non-null; multiInstance is read only when
        // approval is false.
        BasicNameValuePair voteAgreePair = new BasicNameValuePair("voteAgree", parseVote(approval, multiInstance));
        BasicNameValuePair voteContentPair = new BasicNameValuePair("voteContent", comment);

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(taskIdPair);
        params.add(backPair);
        params.add(voteAgreePair);
        params.add(voteContentPair);

        if (desc != null) {
            params.add(new BasicNameValuePair("businessDescription", JSON.toJSONString(desc)));
        }

        params.addAll(parseNextUsrs(nextUsrs));
        return execGet(url,params,usr);
    }

    public Result doComplete(String usr, ProcessCMD cmd) {
        return doComplete(cmd.getTaskId(), usr, cmd.getDesc(), cmd.getApproval(), cmd.getComment(),
                cmd.getMultiInstance(), cmd.getNextNodeUsrs(), cmd.getBack());
    }

    /**
     * 终止流程
     * 
     * @param procInstId
     * @param bizKey
     * @param userId
     * @return
     */
    public Result doDelete(String procInstId,String bizKey, String userId) {
        // Sent as DELETE. Parameters go as businessKey, actInstId, then userId, and execDelete
        // appends a second userId pair with the same value.
        String url = getBpmAPIUrl() + "processInstance/delete.do";
        BasicNameValuePair actInstIdPair = new BasicNameValuePair("actInstId", procInstId);
        BasicNameValuePair businessKeyPair = new BasicNameValuePair("businessKey", bizKey);
        BasicNameValuePair userIdPair = new BasicNameValuePair("userId", userId);

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(businessKeyPair);
        params.add(actInstIdPair);
        params.add(userIdPair);
        return execDelete(url,params,userId);
    }
    
    /**
     * 终止流程
     * 
     * @param procInstId
     * @param userId
     * @return
     */
    public Result doDelete(String procInstId, String userId) {
        // Terminates by instance id alone, passing an empty businessKey.
        return doDelete(procInstId,"",userId);
    }

    /**
     * 查询一个流程实例的完整信息
     * 
     * @param userId
     * @param procInstId
     * @return
     */
    public TypeResult<DetailQueryResult> queryDetail(String userId, String procInstId) {
        String url = getBpmAPIUrl() + "processInstance/detail.do";
        BasicNameValuePair actInstIdPair = new BasicNameValuePair("actInstId", procInstId);

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(actInstIdPair);
        Result result = execGet(url,params,userId);

        // Status and message are copied from the raw Result, and its map is converted to
        // DetailQueryResult even when the call failed.
        TypeResult<DetailQueryResult> actualResult = new TypeResult<DetailQueryResult>();
        actualResult.setResult(result.getResult());
        actualResult.setMessage(result.getMessage());
        actualResult.setMap(JSON.parseObject(JSON.toJSONString(result.getMap()), DetailQueryResult.class));
        return actualResult;
    }
    
    /**
     * Converts the response map for the task's users and node conditions straight into
     * TaskUserNodeCondResult, without a status check.
     */
    public TaskUserNodeCondResult getTaskUserAndNodeConditionWithOrg(String userId, String taskId) {
        String url = getBpmAPIUrl() + "task/getSettings/taskUserAndNodeConditionWithOrg.do";
        
        BasicNameValuePair taskIdPair = new BasicNameValuePair("taskId", taskId);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(taskIdPair);
        Result bpmQueryResult = execGet(url,params,userId);
        return JSON.parseObject(JSON.toJSONString(bpmQueryResult.getMap()), TaskUserNodeCondResult.class);
    }
    
    
    /**
     * Builds one SimpleCandidateNodeInfo per next node, with candidates held as Options. A user
     * option has key "user^id^name" and the name as value. An org option has the org name as value
     * and, as key, comma-joined "user^id^name" entries (empty when no role advice applies). var
     * supplies per-node switches: "<nodeId>_use_comp_level_filter_for_org"="true" limits org
     * executors to departments in the current user's company, and "<nodeId>_role_advice" names the
     * role that expands an org into users.
     */
    public List<SimpleCandidateNodeInfo> getNextNodeListWithCondition(String userId, String defId, String taskId,
            String nodeCompLevel,Map<String,String> var) {
        if (nodeCompLevel == null) {
            nodeCompLevel = "";
        }
        List<SimpleCandidateNodeInfo> nextNodeListWithCondition = new LinkedList<SimpleCandidateNodeInfo>();
        // A failed next-node query surfaces here as the RuntimeException thrown by
        // getNextNodeList.
        List<BPMNodeDetail> nodeDetailList = getNextNodeList(userId, defId, taskId);
        if (nodeDetailList != null && nodeDetailList.size() > 0) {
            if (nodeDetailList.size() > 1) {
                getTaskUserAndNodeConditionWithOrg(userId, taskId);
            }

            for (BPMNodeDetail bpmNodeDetail : nodeDetailList) {
                SimpleCandidateNodeInfo simpleCandidateNodeInfo = new SimpleCandidateNodeInfo();
                // 设置停靠节点的基本信息
                simpleCandidateNodeInfo.setId(bpmNodeDetail.getNodeId());
                simpleCandidateNodeInfo.setName(bpmNodeDetail.getNodeName());
                // The condition is set to an empty string for every node; no condition text is
                // taken from the node detail.
                simpleCandidateNodeInfo.setCondition("");
                simpleCandidateNodeInfo.setMultipleInstance(bpmNodeDetail.getMultipleInstance());
                // 构建实际的待选审批人集合
                List<TaskExecutor> taskExecutors = bpmNodeDetail.getTaskExecutors();
                // A node without executors is left out, and the later nodes are still examined.
                if (taskExecutors == null || taskExecutors.size() == 0) {
                    logger.warn("节点" + bpmNodeDetail.getNodeId() + "没有审批人设置");
                    continue;
                }
                List<Option> candidateUserList = new LinkedList<Option>();
                String useCompLevelFilterForOrgVal = "false";
                // Only the exact string "true" enables the department filter; an absent, empty or
                // other value leaves it off.
                if (var != null && StringUtil.isNotEmpty(var.get(bpmNodeDetail.getNodeId() + "_use_comp_level_filter_for_org"))) {
                    useCompLevelFilterForOrgVal = var.get(bpmNodeDetail.getNodeId() + "_use_comp_level_filter_for_org");
                }
                Boolean useCompLevelFilterForOrg = "true".equals(useCompLevelFilterForOrgVal);
                // The acting user is fetched once per node. Its company id scopes company-level
                // role lookups and the department filter, and its parent's uuid scopes org-level
                // role lookups.
                IAMInfo<IAMInfoUserAttribute> user = this.iamClt.getIAMUserById(userId);
                Set<String> deptInComp = new HashSet<>();
                if (useCompLevelFilterForOrg) {
                    // Gathers the company's department uuids so that org executors can be tested
                    // by membership. A null list leaves the set empty, which then excludes every
                    // org executor while filtering is on.
                    List<IAMInfo<IAMInfoDeptAttribute>> deptList = this.iamClt.getDeptInfoInComp(user.getAttributes().getCompanyId(), false);
                    if (deptList != null) {
                        for (IAMInfo<IAMInfoDeptAttribute> deptListEntry : deptList) {
                            deptInComp.add(deptListEntry.getUuid());
                        }
                    }
                }
                for (TaskExecutor taskExecutor : taskExecutors) {
                    TaskExecutorType executorType = taskExecutor.getType();
                    String executorId = taskExecutor.getExecuteId();
                    switch (executorType) {
                        case role:
                            if (!StringUtil.isEmpty(executorId)) {
                                List<CommonServiceUserOrg> userList = null;
                                // A plain String.contains test, so a value such as "n1,n2" selects
                                // company-wide role resolution for nodes n1 and n2. Other nodes
                                // resolve the role inside the user's parent org.
                                if (nodeCompLevel.contains(bpmNodeDetail.getNodeId())) {
                                    userList = this.userOrgClt.getUserByComp(executorId, user.getAttributes().getCompanyId());
                                } else {
                                    userList = this.userOrgClt.getUserByOrg(executorId, user.getParent().getUuid());
                                }
                                if (userList != null && userList.size() > 0) {
                                    for (CommonServiceUserOrg candidateUser : userList) {
                                        Option candidateUserOpt = new Option();
                                        // The key packs type, id and name with "^" separators; the
                                        // value is what is displayed.
                                        candidateUserOpt.setKey(
                                                "user^" + candidateUser.getUserId() + "^" + candidateUser.getUserName());
                                        candidateUserOpt.setVal(candidateUser.getUserName());
                                        candidateUserList.add(candidateUserOpt);
                                    }
                                }
                            }
                            break;
                        case user:
                            if (!StringUtil.isEmpty(executorId)) {
                              //审批人为人员，直接添加
                                IAMInfo<IAMInfoUserAttribute> candidateUser = this.iamClt.getIAMUserById(executorId);
                                Option candidateUserOpt = new Option();
                                candidateUserOpt.setKey(
                                        "user^" + candidateUser.getUuid() + "^" + candidateUser.getDisplayName());
                                candidateUserOpt.setVal(candidateUser.getDisplayName());
                                candidateUserList.add(candidateUserOpt);
                            }
                            break;
                        case org:
                            // An org executor is skipped when its id is empty, or when filtering
                            // is on and the id is not in deptInComp.
                            if (!StringUtil.isEmpty(executorId)&&(!useCompLevelFilterForOrg||deptInComp.contains(executorId))) {
                                //审批人为部门，拼接部门的候选人集合
                                Option candidateOrgOpt = new Option();
                                candidateOrgOpt.setVal(taskExecutor.getExecutor());
                                String roleAdvice = var == null ? null : var.get(bpmNodeDetail.getNodeId() + "_role_advice");
                                String userStr = "";
                                // Without role advice for this node, the org option keeps an empty
                                // key. Example: users u1 "A" and u2 "B" give the key
                                // "user^u1^A,user^u2^B".
                                if (StringUtil.isNotEmpty(roleAdvice)) {
                                    List<CommonServiceUserOrg> users = this.userOrgClt.getUserByOrg(roleAdvice, executorId);
                                    for(Iterator<CommonServiceUserOrg> it = users.iterator(); it.hasNext();){
                                        CommonServiceUserOrg next = it.next();
                                        userStr += "user^" + next.getUserId() + "^" + next.getUserName();
                                        if(it.hasNext()) {
                                            userStr += ",";
                                        }
                                    }
                                }
                                candidateOrgOpt.setKey(userStr);
                                candidateUserList.add(candidateOrgOpt);
                            }
                            
                            break;
                        default:
                            // Executor types other than role, user and org contribute no
                            // candidates.
                            logger.warn("节点" + bpmNodeDetail.getNodeId() + "的审批人类型暂时不支持（非人员、角色、部门），不解析人员");
                            break;
                    }
                    // The same list object is set after each executor, so the node ends up holding
                    // every candidate gathered across its executors, even if that list is empty.
                    simpleCandidateNodeInfo.setCandidates(candidateUserList);
                }
                // Nodes reach the result only after the executor check, in the order
                // getNextNodeList returned them.
                nextNodeListWithCondition.add(simpleCandidateNodeInfo);

            }
        }
        return nextNodeListWithCondition;
    }
    
    /**
     * 根据流程分类ID，查询流程定义对应的开始节点是否带条件的，以及可选的审批人列表
     * 
     * @param userId
     * @param typeId
     * @param nodeCompLevel
     * @return
     */
    public BPMInfoWithSimpleCandidateNode getNextNodeListWithConditionAsStart(String userId,String typeId,String nodeCompLevel) {
        BPMInfoWithSimpleCandidateNode bpmInfoWithSimpleCandidateNode = new BPMInfoWithSimpleCandidateNode();
        List<BpmDef> bpmDefList = getBpmDefList(userId, typeId);
        // No definition for the type is treated as an error that names the user and the type.
        if(bpmDefList==null||bpmDefList.size()==0) {
            throw new RuntimeException("用户"+userId+"没有查询到分类"+typeId+"下的流程定义");
        }
        // Only the first definition is used. The empty taskId switches getNextNode into start
        // mode, and the null var means no department filter and no role advice apply.
        bpmInfoWithSimpleCandidateNode.setCandidates(getNextNodeListWithCondition(userId, bpmDefList.get(0).getActDefId(), "",nodeCompLevel,null));
        bpmInfoWithSimpleCandidateNode.setDefId(bpmDefList.get(0).getActDefId());
        return bpmInfoWithSimpleCandidateNode;
    }
    
    /**
     * 根据任务ID，查询流程实例的后续流程节点的可选审批人
     * @param userId
     * @param taskId
     * @param nodeCompLevel
     * @return
     */
    public BPMInfoWithSimpleCandidateNode getNextNodeListWithConditionAsTask(String userId,String taskId,String nodeCompLevel) {
        BPMInfoWithSimpleCandidateNode bpmInfoWithSimpleCandidateNode = new BPMInfoWithSimpleCandidateNode();
        // Process variables are loaded first because they hold the per-node filter and role-advice
        // switches. defId is passed empty, since task mode ignores it.
        bpmInfoWithSimpleCandidateNode.setBpmVar(getVariable(taskId));
        bpmInfoWithSimpleCandidateNode.setCandidates(getNextNodeListWithCondition(userId, "", taskId,nodeCompLevel,bpmInfoWithSimpleCandidateNode.getBpmVar()));
        bpmInfoWithSimpleCandidateNode.setTaskId(taskId);
        return bpmInfoWithSimpleCandidateNode;
    }
    
    /**
     * 获取本次流程的参数
     * @param taskId 当前流程的任务ID
     * @return
     */
    public Map<String, String> getVariable(String taskId) {
        // taskId goes into the URL query by concatenation, and URIBuilder keeps that query when
        // execGet appends userId. The user here is empty, so the credentials carry an empty user
        // name.
        String url = getBpmAPIUrl()+"task/getVariable.do?taskId="+taskId;
        Result queryResult = this.execGet(url, new ArrayList<NameValuePair>(0), "");
        Map<String, Object> result = queryResult.getMap();
        // A null response map gives an empty map. Otherwise the "variables" entry is cast
        // unchecked, so a missing entry yields null.
        return result == null ? new HashMap<String, String>() : (Map<String, String>) result.get("variables");
    }

    private URI generateURI(String url, List<NameValuePair> params) {
        try {
            // URIBuilder keeps any query already in url and appends params after it, encoding the
            // values; a malformed URL is rethrown as RuntimeException.
            return new URIBuilder(url).addParameters(params).build();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Common GET path. It appends userId=usr to params, modifying the caller's list, and builds
     * the URI. It then sends the request with a fresh context whose provider answers any auth
     * scope with usr's credentials, alongside the shared auth cache. Transport or read failures
     * become RuntimeException, and the body is parsed into a Result.
     */
    private Result execGet(String url, List<NameValuePair> params, String usr) {
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(usr, "<BPM_PASSWORD>");
        CredentialsProvider provider = new BasicCredentialsProvider();
        BasicNameValuePair userIdPair = new BasicNameValuePair("userId", usr);
        if (params == null) {
            params = new LinkedList<NameValuePair>();
        }
        // Because the list is modified in place, reusing one params list for two calls would send
        // userId twice.
        params.add(userIdPair);
        URI uri = generateURI(url,params);
        HttpGet get = new HttpGet(uri);
        HttpClientContext ctx = HttpClientContext.create();
        provider.setCredentials(AuthScope.ANY, creds);
        ctx.setCredentialsProvider(provider);
        ctx.setAuthCache(authCache);
        String resp = null;
        try {
            resp = EntityUtils.toString(hc.execute(get,ctx).getEntity());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return JSON.parseObject(resp, Result.class);
    }
    
    /**
     * Same flow as execGet, using the DELETE method.
     */
    private Result execDelete(String url, List<NameValuePair> params, String usr) {
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(usr, "<BPM_PASSWORD>");
        CredentialsProvider provider = new BasicCredentialsProvider();
        BasicNameValuePair userIdPair = new BasicNameValuePair("userId", usr);
        if (params == null) {
            params = new LinkedList<NameValuePair>();
        }
        params.add(userIdPair);
        URI uri = generateURI(url,params);
        HttpDelete del = new HttpDelete(uri);
        HttpClientContext ctx = HttpClientContext.create();
        provider.setCredentials(AuthScope.ANY, creds);
        ctx.setCredentialsProvider(provider);
        ctx.setAuthCache(authCache);
        String resp = null;
        try {
            resp = EntityUtils.toString(hc.execute(del,ctx).getEntity());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return JSON.parseObject(resp, Result.class);
    }

    /**
     * Maps approval to the vote code: true gives "1" and false gives "3".
     */
    private String parseVote(Boolean vote) {
        if (vote) {
            return "1";
        }
        else {
            // 3代表驳回，需要配置驳回到节点信息
            return "3";
        }
    }

    /**
     * true gives "1", false in a multi-instance node gives "2", and false otherwise gives "3".
     * multiInstance is unboxed only when vote is false.
     */
    private String parseVote(Boolean vote, Boolean multiInstance) {
        if (vote) {
            return "1";
        }
        else if (multiInstance) {
            return "2";
        }
        else {
            // 3代表驳回，需要配置驳回到节点信息
            return "3";
        }
    }

    /**
     * Gives "2" only for a rejection outside a multi-instance node, the same case in which the
     * vote code is "3"; every other combination gives "0".
     */
    private String parseIsBack(Boolean vote, Boolean multiInstance) {
        if (!vote && !multiInstance) {
            return "2";
        }
        else {
            return "0";
        }
    }

    /**
     * Flattens the next-user map into form pairs, so {"t1":"a,b"} becomes lastDestTaskId=t1,
     * t1_userId=a, t1_userId=b. A value that is null, blank or the text "null" in any letter case
     * skips its node entirely, so no lastDestTaskId is sent for it.
     */
    private List<NameValuePair> parseNextUsrs(Map<String, String> nextUsrs) {
        List<NameValuePair> formattedNextUsrs = new LinkedList<NameValuePair>();

        for (String nodeKey : nextUsrs.keySet()) {
            String nodeUsrStr = nextUsrs.get(nodeKey);
            if (nodeUsrStr == null || nodeUsrStr.trim().length() == 0||nodeUsrStr.toLowerCase().equals("null")) {
                continue;
            }
            formattedNextUsrs.add(new BasicNameValuePair("lastDestTaskId", nodeKey));
            // Splits on commas without trimming, so spaces around ids are kept in the values.
            String[] nodeUsrs = nodeUsrStr.split(",");
            for (String nodeUsr : nodeUsrs) {
                formattedNextUsrs.add(new BasicNameValuePair(nodeKey + "_userId", nodeUsr));
            }
        }
        return formattedNextUsrs;
    }
}
