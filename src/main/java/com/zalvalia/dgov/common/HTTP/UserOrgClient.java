/*
 * Queries a common service for the users holding a role in a unit, either the unit alone
 * (getUserByOrg) or the unit with all units below it (getUserByComp). Both build the same
 * templated GET and strip the JSONP wrapper from the reply. The remaining JSON is mapped with
 * Jackson into a CommonServiceResult, whose data list is returned. The base URL comes from
 * ResourceUtil under the name held in COMSVC_PROP.
 */
package com.zalvalia.dgov.common.HTTP;

import com.zalvalia.dgov.common.commonservice.CommonServiceResult;
import com.zalvalia.dgov.common.commonservice.CommonServiceUserOrg;
import com.zalvalia.dgov.common.util.ResourceUtil;
import com.zalvalia.dgov.common.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * @Filename UserOrgClient.java
 *
 * @Description 用户用户部门client，提供按角色、部门、单位对用户的检索，通过通用服务直接查询
 */
@Service("userOrgClt")
public class UserOrgClient
{

	private String IAM_PROP = "DEPEND_IAM";

	private String COMSVC_PROP = "PASSOS_DEPEND_COMMONSERVICE";

	public String getIAM_PROP()
	{
		return IAM_PROP;
	}

	public void setIAM_PROP(String iAM_PROP)
	{
		IAM_PROP = iAM_PROP;
	}

	public String getCOMSVC_PROP()
	{
		return COMSVC_PROP;
	}

	public void setCOMSVC_PROP(String cOMSVC_PROP)
	{
		COMSVC_PROP = cOMSVC_PROP;
	}

	@Autowired
	RestfulHTTPClient restClt;

	private Logger logger = LoggerFactory.getLogger(UserOrgClient.class);

	// 查询当前机构中所有某个角色的候选人
	public List<CommonServiceUserOrg> getUserByOrg(String roleId, String orgId)
	{
		return getUserFromDept(roleId, orgId, false);
	}

	// 查询公司中所有某个角色的候选人，包括公司下的所有部门
	public List<CommonServiceUserOrg> getUserByComp(String roleId, String compId)
	{
		return getUserFromDept(roleId, compId, true);
	}

	// 查询部门中所有某个角色的用户；containSub为true时同时查询所有下级单位的用户
	private List<CommonServiceUserOrg> getUserFromDept(String roleId, String deptId, Boolean containSub)
	{
		// A null flag is logged and treated as false, so only the unit itself is queried.
		if (containSub == null)
		{
			logger.warn("没有传递是否查询子部门属性，默认部查询子部门人员");
			containSub = false;
		}
		String commonServiceUserQueryApi = StringUtil.mergeUrl(ResourceUtil.get(COMSVC_PROP),
				"common/get/unit/role/users?roleId={roleId}&unitId={unitId}&isContainNextLevel={isContainNextLevel}");
		Map<String, Object> params = new HashMap<String, Object>();
		// The service takes the text 1 or 0 for isContainNextLevel.
		if (containSub)
		{
			// 如果为1则表示要查询子节点中的人员列表
			params.put("isContainNextLevel", "1");
		} else
		{
			// 如果不为1，表示只查询自身
			params.put("isContainNextLevel", "0");
		}
		params.put("roleId", roleId);
		params.put("unitId", deptId);
		// 查询结果为jsonp格式，类型为CommonServiceResult<CommonServiceUserOrg>
		String candidateQueryResult = getJSONFromJSONP(restClt.get(commonServiceUserQueryApi, params).getBody());
		CommonServiceResult<CommonServiceUserOrg> userListInfo = parseJSON(candidateQueryResult, new TypeReference<CommonServiceResult<CommonServiceUserOrg>>()
		{
		});
		return userListInfo.getData();
	}

	// jsonp转json，去掉前5个字符的回调前缀和末尾的括号
	private String getJSONFromJSONP(String jsonp)
	{
		// Drops the first five characters and the last one: for abcd({"a":1}) this leaves {"a":1}.
		// A body shorter than six characters throws.
		return jsonp.substring(5, jsonp.length() - 1);
	}

	// json转对象
	private <T> T parseJSON(String json, TypeReference<T> tr)
	{
		// A new mapper is made per call, with unknown properties ignored so extra fields in the
		// reply do not fail the mapping.
		ObjectMapper om = new ObjectMapper();
		om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Text that cannot be parsed is rethrown unchecked, as the other clients do.
		try
		{
			return om.readValue(json, tr);
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

}
