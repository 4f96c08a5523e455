-- Databases, accounts and the tables that the jobs read and that no class creates itself.
-- Every statement may run again on a server where it ran already.

CREATE DATABASE IF NOT EXISTS mygo_200409 CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS mygo_200503 CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS go_xref CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS scop CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS sgd_static_200409 CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;

CREATE USER IF NOT EXISTS 'db_user'@'localhost' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'db_user'@'127.0.0.1' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'go_user'@'localhost' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'go_user'@'127.0.0.1' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
GRANT ALL ON mygo_200409.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1', 'go_user'@'localhost', 'go_user'@'127.0.0.1';
GRANT ALL ON mygo_200503.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1', 'go_user'@'localhost', 'go_user'@'127.0.0.1';
GRANT ALL ON go_xref.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1', 'go_user'@'localhost', 'go_user'@'127.0.0.1';
GRANT ALL ON scop.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1', 'go_user'@'localhost', 'go_user'@'127.0.0.1';
GRANT ALL ON sgd_static_200409.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1', 'go_user'@'localhost', 'go_user'@'127.0.0.1';

-- GO's tables, the same in both GO releases.
CREATE TABLE IF NOT EXISTS mygo_200409.term (id INT NOT NULL PRIMARY KEY, name VARCHAR(255) NOT NULL,
	term_type VARCHAR(55) NOT NULL, acc VARCHAR(255) NOT NULL, is_obsolete INT NOT NULL DEFAULT 0,
	is_root INT NOT NULL DEFAULT 0, UNIQUE (acc));
CREATE TABLE IF NOT EXISTS mygo_200409.graph_path (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	term1_id INT NOT NULL, term2_id INT NOT NULL, distance INT NOT NULL DEFAULT 0,
	INDEX (term1_id), INDEX (term2_id));
CREATE TABLE IF NOT EXISTS mygo_200409.species (id INT NOT NULL PRIMARY KEY, ncbi_taxa_id INT,
	common_name VARCHAR(255));
CREATE TABLE IF NOT EXISTS mygo_200409.gene_product (id INT NOT NULL PRIMARY KEY, symbol VARCHAR(128) NOT NULL,
	species_id INT);
CREATE TABLE IF NOT EXISTS mygo_200409.association (id INT NOT NULL PRIMARY KEY, term_id INT NOT NULL,
	gene_product_id INT NOT NULL, is_not INT NOT NULL DEFAULT 0, INDEX (term_id), INDEX (gene_product_id));
CREATE TABLE IF NOT EXISTS mygo_200409.evidence (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	code VARCHAR(8) NOT NULL, association_id INT NOT NULL, INDEX (association_id));
CREATE TABLE IF NOT EXISTS mygo_200409.general_functions (acc VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS mygo_200503.term LIKE mygo_200409.term;
CREATE TABLE IF NOT EXISTS mygo_200503.graph_path LIKE mygo_200409.graph_path;
CREATE TABLE IF NOT EXISTS mygo_200503.species LIKE mygo_200409.species;
CREATE TABLE IF NOT EXISTS mygo_200503.gene_product LIKE mygo_200409.gene_product;
CREATE TABLE IF NOT EXISTS mygo_200503.association LIKE mygo_200409.association;
CREATE TABLE IF NOT EXISTS mygo_200503.evidence LIKE mygo_200409.evidence;
CREATE TABLE IF NOT EXISTS mygo_200503.general_functions LIKE mygo_200409.general_functions;

-- SGD's yeast annotations.
CREATE TABLE IF NOT EXISTS sgd_static_200409.tblGOAnnotation (featureName VARCHAR(64) NOT NULL, GOID INT NOT NULL,
	GO_Aspect CHAR(1) NOT NULL, Evidence_Code VARCHAR(8) NOT NULL, GO_TERM VARCHAR(255), INDEX (featureName));
CREATE TABLE IF NOT EXISTS sgd_static_200409.tblFeature (name VARCHAR(64) NOT NULL PRIMARY KEY);

-- Function predictions per ORF, read by ViewGOTreeAction.
CREATE TABLE IF NOT EXISTS go_xref.probabilityfunctionpredictions_noyeast (orfName VARCHAR(64) NOT NULL,
	fAcc VARCHAR(12) NOT NULL, PofFNormalized DOUBLE, INDEX (orfName, fAcc));

-- SCOP: the nodes (type cl, cf, sf, fa, dm, sp or px; pdbid for px), the PDB entries' GO terms
-- (goAspect 1 process, 2 component, 3 function) and Scop2GODatabaseMaker's p-scores.
CREATE TABLE IF NOT EXISTS scop.scopnode (sunid INT NOT NULL PRIMARY KEY, type VARCHAR(2) NOT NULL,
	parent INT, description VARCHAR(255), pdbid CHAR(4), INDEX (parent), INDEX (type));
CREATE TABLE IF NOT EXISTS scop.pdb2go_20041028 (pdbID CHAR(4) NOT NULL, goAcc VARCHAR(12) NOT NULL,
	goAspect INT NOT NULL, INDEX (pdbID), INDEX (goAcc));
CREATE TABLE IF NOT EXISTS scop.scop2go_20050517 (scopID INT NOT NULL, goAcc VARCHAR(12) NOT NULL,
	pscore DOUBLE NOT NULL, INDEX (scopID));

-- Background fractions of the GO terms (aspect 'P', 'C' or 'F') and the superfamily results.
CREATE TABLE IF NOT EXISTS go_xref.goprobabilities_200409 (goAcc VARCHAR(12) NOT NULL PRIMARY KEY,
	fractionOfTotal DOUBLE NOT NULL, aspect CHAR(1) NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.PofSuperfamily (sfID INT NOT NULL, PDBCount INT NOT NULL,
	FractionofTotal DOUBLE NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.AllFunctionsForSuperfamilies (sfID INT NOT NULL, goAcc VARCHAR(12) NOT NULL,
	count INT NOT NULL, POfSFGivenF DOUBLE, INDEX (sfID), INDEX (goAcc));
CREATE TABLE IF NOT EXISTS go_xref.PofFunctionGivenSuperfamily (sfID INT NOT NULL, fAcc VARCHAR(12) NOT NULL,
	PofFunction DOUBLE NOT NULL, pOfFunctionGivenSF DOUBLE NOT NULL, PofFunctionGivenSFOVERPofFunction DOUBLE NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.PofProcessGivenSuperfamily (sfID INT NOT NULL, pAcc VARCHAR(12) NOT NULL,
	PofProcess DOUBLE NOT NULL, pOfProcessGivenSF DOUBLE NOT NULL, PofProcessGivenSFOVERPofProcess DOUBLE NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.PofComponentGivenSuperfamily (sfID INT NOT NULL, cAcc VARCHAR(12) NOT NULL,
	PofComponent DOUBLE NOT NULL, pOfComponentGivenSF DOUBLE NOT NULL, PofComponentGivenSFOVERPofComponent DOUBLE NOT NULL);

-- The gold-standard and unknown-ORF jobs: the predictions for the gold-standard ORFs
-- (RunGoldStandardAction), their evaluations and the structure predictions loaded from the unknown ORFs'
-- .list files.
CREATE TABLE IF NOT EXISTS go_xref.gold_standard_yeast_200409_noyeast_onlyconfident (orfName VARCHAR(64) NOT NULL,
	pAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12) NOT NULL, fAccPred VARCHAR(12) NOT NULL, pscore DOUBLE NOT NULL,
	INDEX (orfName, fAccPred));
CREATE TABLE IF NOT EXISTS go_xref.gold_standard_test_200409_noyeast_onlyconfident (orfName VARCHAR(64) NOT NULL,
	fAccPred VARCHAR(12) NOT NULL, pscore DOUBLE NOT NULL, distance INT NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.triplets_noyeast_usingbranches (orfName VARCHAR(64) NOT NULL,
	fAccPred VARCHAR(12) NOT NULL, pscore DOUBLE NOT NULL, maxFraction DOUBLE NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.UnknownORFFuncFromStruc (orfName VARCHAR(64) NOT NULL, predFuncAcc VARCHAR(12) NOT NULL,
	scopID INT NOT NULL, scopPscore DOUBLE NOT NULL, larsConfidence DOUBLE NOT NULL, method VARCHAR(32) NOT NULL);

-- The evaluation actions (EvaluateLarsPredictions*, EvaluateDoublets*, the hit curves): structure-based predictions
-- scored against the confident SGD functions, and the process doublets' evaluation. EvaluateLarsPredictions
-- writes FuncFromStruc (below, as funcfromstruc, the readers' spelling).
CREATE TABLE IF NOT EXISTS go_xref.funcfromstruc_noabi (orfName VARCHAR(64) NOT NULL, predFuncAcc VARCHAR(12) NOT NULL,
	scopPscore DOUBLE, larsConfidence DOUBLE, distance INT, method VARCHAR(32), INDEX (orfName));
-- Input to load: ab initio structure predictions, each against one SGD function.
CREATE TABLE IF NOT EXISTS go_xref.funcfromstrucabinitio (orfName VARCHAR(64) NOT NULL, predFuncAcc VARCHAR(12) NOT NULL,
	SGDFunc VARCHAR(12), distance INT, larsConfidence DOUBLE, scopPscore DOUBLE, INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.doublet_process_usingbranches (orfName VARCHAR(64) NOT NULL,
	fAccPred VARCHAR(12) NOT NULL, pscore DOUBLE NOT NULL, maxFraction DOUBLE NOT NULL, INDEX (orfName));

-- GO probability jobs (PofGO, Astral, process/component): the user loads the astral95/pofsf inputs and PofGO.P.
CREATE TABLE IF NOT EXISTS go_xref.astral95_pdb_go_mapping (pdbID CHAR(4) NOT NULL, goAcc VARCHAR(12) NOT NULL,
	INDEX (pdbID), INDEX (goAcc));
CREATE TABLE IF NOT EXISTS go_xref.astral95_sf_pdb_mapping (sfID INT NOT NULL, pdbID CHAR(4) NOT NULL, INDEX (sfID));
CREATE TABLE IF NOT EXISTS go_xref.pofsf_astral95 (sfID INT NOT NULL, PofSF DOUBLE NOT NULL, INDEX (sfID));
CREATE TABLE IF NOT EXISTS go_xref.PofGO_Astral95 (goAcc VARCHAR(12) NOT NULL, aspect INT NOT NULL,
	PofGO DOUBLE NOT NULL, Ngo INT NOT NULL, Taspect INT NOT NULL, INDEX (goAcc));
CREATE TABLE IF NOT EXISTS go_xref.PofGOGivenSF_Astral95 (goAcc VARCHAR(12) NOT NULL, sfID INT NOT NULL,
	Ngosf INT NOT NULL, Nsf INT NOT NULL, PofGOGivenSF DOUBLE NOT NULL, INDEX (goAcc, sfID));
CREATE TABLE IF NOT EXISTS go_xref.PofGOGivenSF_Pseudocounts_Astral95 LIKE go_xref.PofGOGivenSF_Astral95;
CREATE TABLE IF NOT EXISTS go_xref.PofGO (acc VARCHAR(12) NOT NULL, aspect CHAR(1) NOT NULL, N INT NOT NULL,
	P DOUBLE, INDEX (acc));
CREATE TABLE IF NOT EXISTS go_xref.PofPC (pAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12) NOT NULL, Npc INT NOT NULL,
	Nc INT NOT NULL, Pp DOUBLE NOT NULL, Ppc DOUBLE NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.goprobabilities_200409_noyeast (goAcc VARCHAR(12) NOT NULL,
	geneProductCount INT NOT NULL, fractionOfTotal DOUBLE NOT NULL, aspect CHAR(1) NOT NULL, INDEX (goAcc));
CREATE TABLE IF NOT EXISTS go_xref.process_component_probabilities_200409 (pAcc VARCHAR(12) NOT NULL,
	cAcc VARCHAR(12) NOT NULL, geneProductCount INT NOT NULL, fractionOfTotal DOUBLE NOT NULL, INDEX (pAcc, cAcc));
CREATE TABLE IF NOT EXISTS go_xref.process_component_probabilities_200409_noyeast
	LIKE go_xref.process_component_probabilities_200409;

-- Evaluation, rank-building and count jobs (go_xref/evaluation, Build*, Calc*).
-- PofF predictions per ORF (ProbabilityofFunctionsGivenAll_20060201 fills the first) and their scores against
-- the SGD functions (maxFraction: the best branch overlap, 0 to 1); EvaluateFuncs fills the second, the user
-- loads the others; TopNPotBuilder copies rows of poffevaluation_noyeast_20051028 into the top-10 table.
CREATE TABLE IF NOT EXISTS go_xref.ProbabilityFunctionPredictions_Process_20060201_noyeast (orfName VARCHAR(64) NOT NULL,
	domainName VARCHAR(64), fAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12), pAcc VARCHAR(12), GOProb DOUBLE, SFSum DOUBLE,
	PofF DOUBLE NOT NULL, fName VARCHAR(255), INDEX (orfName, fAcc));
CREATE TABLE IF NOT EXISTS go_xref.PofFEvaluation_SingleDomain_ProcessOnly_combined_20060201 (orfName VARCHAR(64) NOT NULL,
	fAcc VARCHAR(12) NOT NULL, PofF DOUBLE NOT NULL, maxFraction DOUBLE NOT NULL, INDEX (orfName), INDEX (fAcc));
CREATE TABLE IF NOT EXISTS go_xref.poffevaluation_singledomain_processonly_sf_20060201 LIKE go_xref.PofFEvaluation_SingleDomain_ProcessOnly_combined_20060201;
CREATE TABLE IF NOT EXISTS go_xref.poffevaluation_gobackground_noyeast_20051028 LIKE go_xref.PofFEvaluation_SingleDomain_ProcessOnly_combined_20060201;
CREATE TABLE IF NOT EXISTS go_xref.poffevaluation_sfbackground_noyeast_20051028 LIKE go_xref.PofFEvaluation_SingleDomain_ProcessOnly_combined_20060201;
CREATE TABLE IF NOT EXISTS go_xref.poffevaluation_noyeast_20051028 LIKE go_xref.PofFEvaluation_SingleDomain_ProcessOnly_combined_20060201;
CREATE TABLE IF NOT EXISTS go_xref.poffevaluation_top10_20051028 LIKE go_xref.poffevaluation_noyeast_20051028;

-- Structure-based predictions per ORF (method 'abi', 'pdb6msa', 'pcons' or 'orfeus'; distance to the SGD
-- function) and GO-based ones (fAccPred), and the ranks combined from them (-1 or 9999: not predicted there;
-- method as a code 0-3, -1 for GO-only rows). FuncFromStruc is filled by EvaluateLarsPredictions,
-- funcfromstruc_branches_onlyabipreds_good by EvaluateLarsPredictionsUsingBranches,
-- doublet_distances_noyeast_component by EvaluateDoubletsAction, unknown_orf_go_predictions by RunUnknownORFsGO,
-- funcfromstruc_unknown_20050524 by BuildLarsUnknownPredictions; the user loads the other inputs.
CREATE TABLE IF NOT EXISTS go_xref.funcfromstruc (orfName VARCHAR(64) NOT NULL, predFuncAcc VARCHAR(12) NOT NULL,
	scopID INT, scopPscore DOUBLE, larsConfidence DOUBLE, SGDFunc VARCHAR(12), distance INT, method VARCHAR(16),
	INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.gold_standard_test_200409_noyeast (orfName VARCHAR(64) NOT NULL,
	fAccPred VARCHAR(12) NOT NULL, SGDFunc VARCHAR(12), pscore DOUBLE, distance INT, INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.combinedRanksOnlyAbi (orfName VARCHAR(64) NOT NULL, larsRank INT NOT NULL,
	goRank INT NOT NULL, distance INT, predFuncAcc VARCHAR(12) NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.funcfromstruc_onlyabipreds (orfName VARCHAR(64) NOT NULL, predFuncAcc VARCHAR(12) NOT NULL,
	distance INT, larsConfidence DOUBLE NOT NULL, method VARCHAR(16) NOT NULL, INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.doublet_distances_noyeast_component (orfName VARCHAR(64) NOT NULL,
	fAccPred VARCHAR(12) NOT NULL, pscore DOUBLE NOT NULL, distance INT, INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.doublet_distances_noyeast_process LIKE go_xref.doublet_distances_noyeast_component;
CREATE TABLE IF NOT EXISTS go_xref.combinedranksabionlypreds_top2bottom (orfName VARCHAR(64) NOT NULL, larsRank INT NOT NULL,
	goRank INT NOT NULL, distance INT, predFuncAcc VARCHAR(12) NOT NULL, method INT NOT NULL, INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.combinedranks_abipreds_withcomponentdoublets LIKE go_xref.combinedranksabionlypreds_top2bottom;
CREATE TABLE IF NOT EXISTS go_xref.funcfromstruc_branches_onlyabipreds_good (orfName VARCHAR(64) NOT NULL,
	predFuncAcc VARCHAR(12) NOT NULL, scopPscore DOUBLE, larsConfidence DOUBLE NOT NULL, maxFraction DOUBLE NOT NULL,
	method VARCHAR(16) NOT NULL, INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.doublet_component_usingbranches (orfName VARCHAR(64) NOT NULL,
	fAccPred VARCHAR(12) NOT NULL, pscore DOUBLE NOT NULL, maxFraction DOUBLE NOT NULL, INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.combinedranks_newabi_componentdoublets (orfName VARCHAR(64) NOT NULL,
	larsRank INT NOT NULL, goRank INT NOT NULL, maxFraction DOUBLE NOT NULL, predFuncAcc VARCHAR(12) NOT NULL,
	method INT NOT NULL, INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.unknown_orf_go_predictions (orfName VARCHAR(64) NOT NULL, pAcc VARCHAR(12),
	cAcc VARCHAR(12), fAccPred VARCHAR(12) NOT NULL, pscore DOUBLE NOT NULL, INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.funcfromstruc_unknown_20050524 (orfName VARCHAR(64) NOT NULL,
	predFuncAcc VARCHAR(12) NOT NULL, scopPscore DOUBLE, larsConfidence DOUBLE, method VARCHAR(16), INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.unknownORFCombinedRanks (orfName VARCHAR(64) NOT NULL, larsRank INT NOT NULL,
	goRank INT NOT NULL, predFuncAcc VARCHAR(12) NOT NULL, rankProduct INT NOT NULL);

-- Function p-scores per yeast ORF against each of its process terms (pAcc) or component terms (cAcc), from the
-- doublet counts of XRefDoubletProcess and XRefDoubletComponent; and the gene-product counts per GO term (Ngo)
-- and per function and process-or-component pair (nfgo).
CREATE TABLE IF NOT EXISTS go_xref.doublet_pscores_noyeast_onlyconfident (orfName VARCHAR(64) NOT NULL,
	fAccPred VARCHAR(12) NOT NULL, pAcc VARCHAR(12) DEFAULT NULL, cAcc VARCHAR(12) DEFAULT NULL, pscore DOUBLE NOT NULL,
	INDEX (orfName));
CREATE TABLE IF NOT EXISTS go_xref.Ngo (goAcc VARCHAR(12) NOT NULL, N INT NOT NULL, name VARCHAR(255), INDEX (goAcc));
CREATE TABLE IF NOT EXISTS go_xref.nfgo (fAcc VARCHAR(12) NOT NULL, goAcc VARCHAR(12) NOT NULL, N INT NOT NULL,
	fName VARCHAR(255), goName VARCHAR(255), INDEX (fAcc, goAcc));

-- Function probability jobs (given process, component and superfamily): PofFGivenPL from
-- ProbabilityofComponentProcessGivenFunction (counts only) and ProbabilityofFunctionGivenProcessComponent,
-- PofFGivenPC from ProbabilityofFGivenPC_20051017 (fAcc NULL on the process/component pair rows), the
-- prediction tables they fill, and the inputs for the user to load: PofFGivenPL_noyeast, poffgivenpc_noyeast,
-- pofgo_noyeast, ngo_noyeast, nfgo_noyeast, gold_standard_orfs, SingleDomainProtein and the ORFs' superfamily
-- predictions.
CREATE TABLE IF NOT EXISTS go_xref.PofFGivenPL (fAcc VARCHAR(12), pAcc VARCHAR(12), cAcc VARCHAR(12),
	nPL INT NOT NULL, nPLF INT NOT NULL, pFGivenPL DOUBLE NOT NULL, INDEX (pAcc, cAcc, fAcc));
CREATE TABLE IF NOT EXISTS go_xref.PofFGivenPL_noyeast LIKE go_xref.PofFGivenPL;
CREATE TABLE IF NOT EXISTS go_xref.processcomponent_givenfunction_200409_noyeast (fAcc VARCHAR(12) NOT NULL,
	pAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12) NOT NULL, geneProductCount INT NOT NULL, fractionOfTotal DOUBLE NOT NULL,
	INDEX (pAcc, cAcc, fAcc));
CREATE TABLE IF NOT EXISTS go_xref.PofFGivenPC (fAcc VARCHAR(12), pAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12) NOT NULL,
	Nfpc INT NOT NULL, Npc INT NOT NULL, PofFGivenPC DOUBLE NOT NULL, INDEX (cAcc, pAcc, fAcc));
CREATE TABLE IF NOT EXISTS go_xref.poffgivenpc_noyeast (fAcc VARCHAR(12), pAcc VARCHAR(12) NOT NULL,
	cAcc VARCHAR(12) NOT NULL, Nfpc INT NOT NULL, Npc INT NOT NULL, PofFGivenPC DOUBLE, PofF DOUBLE,
	PofFGivenPC_Pseudocount DOUBLE, INDEX (fAcc), INDEX (pAcc, cAcc));
CREATE TABLE IF NOT EXISTS go_xref.pofgo_noyeast (acc VARCHAR(12) NOT NULL PRIMARY KEY, P DOUBLE NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.ngo_noyeast (goAcc VARCHAR(12) NOT NULL PRIMARY KEY, N INT NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.nfgo_noyeast (fAcc VARCHAR(12) NOT NULL, goAcc VARCHAR(12) NOT NULL, N INT NOT NULL,
	PRIMARY KEY (fAcc, goAcc));
CREATE TABLE IF NOT EXISTS go_xref.gold_standard_orfs (orfName VARCHAR(64) NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.SingleDomainProtein (orfName VARCHAR(64) NOT NULL PRIMARY KEY);
CREATE TABLE IF NOT EXISTS go_xref.yeastSFpredictionMike (ORF VARCHAR(64) NOT NULL, DOMAIN VARCHAR(64) NOT NULL,
	SUPERFAMILY_ID INT NOT NULL, PROB DOUBLE NOT NULL, INDEX (ORF, DOMAIN));
CREATE TABLE IF NOT EXISTS go_xref.yeastSFpredictionNoBgMike LIKE go_xref.yeastSFpredictionMike;
CREATE TABLE IF NOT EXISTS go_xref.yeastsfprediction_20060131 LIKE go_xref.yeastSFpredictionMike;
CREATE TABLE IF NOT EXISTS go_xref.ProbabilityFunctionPredictions_with_background_NoYeast_NoGeneral (
	orfName VARCHAR(64) NOT NULL, domainName VARCHAR(64) NOT NULL, fAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12) NOT NULL,
	pAcc VARCHAR(12) NOT NULL, GOBackground DOUBLE NOT NULL, SFBackground DOUBLE NOT NULL, PofF DOUBLE NOT NULL,
	fName VARCHAR(255), PofFNormalized DOUBLE, SFBackground_Normalized DOUBLE, GOBackground_Normalized DOUBLE,
	INDEX (orfName, domainName, pAcc, cAcc));
CREATE TABLE IF NOT EXISTS go_xref.ProbabilityFunctionPredictions_20051020 (orfName VARCHAR(64) NOT NULL,
	domainName VARCHAR(64) NOT NULL, fAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12), pAcc VARCHAR(12) NOT NULL,
	GOProb DOUBLE NOT NULL, SFSum DOUBLE NOT NULL, PofF DOUBLE NOT NULL, fName VARCHAR(255), INDEX (orfName, fAcc));
CREATE TABLE IF NOT EXISTS go_xref.ProbabilityFunctionPredictions_20060123_noyeast LIKE go_xref.ProbabilityFunctionPredictions_20051020;
