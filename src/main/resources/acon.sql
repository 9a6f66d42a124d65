CREATE TABLE IF NOT EXISTS instncs (InstanceName VARCHAR PRIMARY KEY, InstanceIP VARCHAR, MgrPort INT,
  LastStatus VARCHAR, PlatformOS VARCHAR, ServerImage VARCHAR, LastUpdateTime TIMESTAMP, LastUpdateBy VARCHAR,
  BmcMonID VARCHAR);
CREATE TABLE IF NOT EXISTS procs (InstanceName VARCHAR, ProcessName VARCHAR, Type VARCHAR, TaskType VARCHAR,
  TaskDesc VARCHAR, LastStatus VARCHAR, StatusTimestamp TIMESTAMP, AgentTimestamp TIMESTAMP,
  LastRecordTime TIMESTAMP, LastCheckpointLag VARCHAR, DataSource VARCHAR, DataSourceType VARCHAR,
  ParamFile VARCHAR, TandemCPU INT, TandemPriority INT, TandemProcess VARCHAR,
  PRIMARY KEY (InstanceName, ProcessName));
CREATE TABLE IF NOT EXISTS procperf (InstanceName VARCHAR, ProcessName VARCHAR, AgentTimestamp TIMESTAMP,
  LagSeconds INT, DisplayLag VARCHAR);
CREATE TABLE IF NOT EXISTS errors (RecordID INT AUTO_INCREMENT PRIMARY KEY, InstanceName VARCHAR,
  ProcessName VARCHAR, GroupName VARCHAR, InsertTimeStamp TIMESTAMP, SourceTimeStamp TIMESTAMP,
  ErrorLevel VARCHAR, ErrorSource VARCHAR, ErrorNumber VARCHAR, ErrorText VARCHAR, AcknowledgedDate TIMESTAMP,
  AcknowledgedBy VARCHAR);
CREATE TABLE IF NOT EXISTS watch (WatchListID INT AUTO_INCREMENT PRIMARY KEY, WatchListName VARCHAR,
  UserID VARCHAR, Shared BOOLEAN, WatchListSpec VARBINARY);
CREATE TABLE IF NOT EXISTS alerts (UserID VARCHAR, AlertName VARCHAR, LastUpdateTime TIMESTAMP,
  LastUpdateBy VARCHAR, PRIMARY KEY (UserID, AlertName));
CREATE TABLE IF NOT EXISTS props (PropName VARCHAR PRIMARY KEY, PropValue VARCHAR);
CREATE TABLE IF NOT EXISTS users (UserID VARCHAR PRIMARY KEY, Password VARCHAR);
