-- Schema of the bundled database asset conference.sqlite; the build turns this file into the asset.
-- The app creates no tables itself: all conference data arrives through the refresh download,
-- except the conf_info row that screens read before any refresh.
CREATE TABLE sessions (ssn_id INTEGER, name TEXT, description TEXT, room TEXT, date TEXT,
  start_time REAL, end_time REAL, sub_included INTEGER, poster_ssn INTEGER, seq INTEGER);
CREATE TABLE abstracts (abstract_id INTEGER, ssn_id INTEGER, title TEXT, type TEXT, sub_type TEXT,
  category TEXT, second_category TEXT, seq INTEGER, poster_seq TEXT, keywords TEXT, co_authors TEXT,
  room TEXT, date TEXT, start_time REAL, end_time REAL, open_board INTEGER);
CREATE TABLE participants (abstract_id INTEGER, aff_id INTEGER, role_uid INTEGER, role TEXT, s_stat TEXT,
  s_title TEXT, seq INTEGER, keywords TEXT, co_authors TEXT, start_time REAL, end_time REAL);
CREATE TABLE affiliates (aff_id INTEGER, fname TEXT, lname TEXT, desig TEXT, jtitle TEXT, company TEXT,
  email TEXT, biography TEXT, is_speaker INTEGER, is_attendee INTEGER, new_member INTEGER);
CREATE TABLE travel_awardees (aff_id INTEGER, fname TEXT, lname TEXT, jtitle TEXT, company TEXT,
  email TEXT, desig TEXT, biography TEXT);
CREATE TABLE conf_info (conf_id INTEGER, name TEXT, start_date TEXT, end_date TEXT,
  data_version INTEGER, floor_plan_pdf INTEGER);
CREATE TABLE sub_type_colors (sub_type TEXT, color TEXT);
CREATE TABLE my_schedule (fav_id INTEGER, fav_type TEXT NOT NULL, role_uid INTEGER, name TEXT,
  "desc" TEXT, start_date TEXT, start_time TEXT, end_time TEXT);
INSERT INTO conf_info (conf_id, name, start_date, end_date, data_version, floor_plan_pdf)
  VALUES (2018, 'Annual Meeting', '01/08/2018', '01/11/2018', 0, 0);
PRAGMA user_version = 1;
