// Stand-in for the outside CMDB API: visitor over the attribute types of the class model.
package com.mercury.topaz.cmdb.shared.classmodel.type;

import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbBooleanType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbBytesType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbDateType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbDoubleType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbFloatType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbIntegerListType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbIntegerType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbLongType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleList;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbStringListType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbStringType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbXmlType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.Numeric;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnum;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list.CmdbList;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.resource.CmdbExternalResource;

public interface TypeVisitor {

	void visit(CmdbSimpleType cmdbSimpleType);

	void visit(Numeric numeric);

	void visit(CmdbIntegerType cmdbIntegerType);

	void visit(CmdbLongType cmdbLongType);

	void visit(CmdbFloatType cmdbFloatType);

	void visit(CmdbDoubleType cmdbDoubleType);

	void visit(CmdbStringType cmdbStringType);

	void visit(CmdbXmlType cmdbXmlType);

	void visit(CmdbBooleanType cmdbBooleanType);

	void visit(CmdbDateType cmdbDateType);

	void visit(CmdbBytesType cmdbBytesType);

	void visit(CmdbSimpleList cmdbSimpleList);

	void visit(CmdbStringListType cmdbStringListType);

	void visit(CmdbIntegerListType cmdbIntegerListType);

	void visit(CmdbTypeDef cmdbTypeDef);

	void visit(CmdbEnum cmdbEnum);

	void visit(CmdbList cmdbList);

	void visit(CmdbExternalResource cmdbExternalResource);
}
